// Part of the stand-in hosts: a real proxy has no other host's API on its class path, and the
// core tells its platform by the classes it finds. Started as the system class loader
// (-Djava.system.class.loader=standin.HostClassLoader), it hides the stubs jar's API packages of the
// hosts other than the stand-in host being run.
package standin;

public final class HostClassLoader extends ClassLoader {

    private final String[] hidden;

    public HostClassLoader(ClassLoader parent) {
        super(parent);
        String host = System.getProperty("sun.java.command", "");
        hidden = host.startsWith("standin.bungee.") ? new String[]{"org.bukkit.", "com.velocitypowered."}
                : host.startsWith("standin.velocity.") ? new String[]{"org.bukkit.", "net.md_5.bungee."}
                : new String[0];
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : hidden)
            if (name.startsWith(prefix)) throw new ClassNotFoundException(name);
        return super.loadClass(name, resolve);
    }
}
