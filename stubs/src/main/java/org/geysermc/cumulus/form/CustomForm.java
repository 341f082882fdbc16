// Stand-in for the Geyser Cumulus API (not served here): only the members this project uses.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.geysermc.cumulus.response.CustomFormResponse;

public interface CustomForm {
    static Builder builder() {
        return new CustomFormBuilder();
    }

    interface Builder {
        Builder title(String title);

        Builder label(String text);

        Builder input(String text, String placeholder, String defaultText);

        Builder validResultHandler(Consumer<CustomFormResponse> handler);

        Builder closedOrInvalidResultHandler(Runnable handler);
    }
}

/** Plain builder: keeps what was given; the form is sent by Geyser, which is not here. */
final class CustomFormBuilder implements CustomForm.Builder {
    private final List<String[]> components = new ArrayList<>();
    private String title = "";
    private Consumer<CustomFormResponse> validResultHandler;
    private Runnable closedOrInvalidResultHandler;

    @Override
    public CustomForm.Builder title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public CustomForm.Builder label(String text) {
        components.add(new String[]{"label", text});
        return this;
    }

    @Override
    public CustomForm.Builder input(String text, String placeholder, String defaultText) {
        components.add(new String[]{"input", text, placeholder, defaultText});
        return this;
    }

    @Override
    public CustomForm.Builder validResultHandler(Consumer<CustomFormResponse> handler) {
        this.validResultHandler = handler;
        return this;
    }

    @Override
    public CustomForm.Builder closedOrInvalidResultHandler(Runnable handler) {
        this.closedOrInvalidResultHandler = handler;
        return this;
    }
}
