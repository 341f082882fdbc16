// Stand-in for the ExcellentEconomy API (not served here): only the members this project uses.
package su.nightexpress.excellenteconomy.api.currency;

/** One currency of the plug-in, named by its id. */
public class Currency {
    private final String id;

    public Currency(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
