// Stand-in for the Geyser Cumulus API (not served here): only the members this project uses.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.geysermc.cumulus.response.SimpleFormResponse;

public interface SimpleForm {
    static Builder builder() {
        return new SimpleFormBuilder();
    }

    interface Builder {
        Builder title(String title);

        Builder content(String content);

        Builder button(String text);

        Builder validResultHandler(Consumer<SimpleFormResponse> handler);

        Builder closedOrInvalidResultHandler(Runnable handler);
    }
}

/** Plain builder: keeps what was given; the form is sent by Geyser, which is not here. */
final class SimpleFormBuilder implements SimpleForm.Builder {
    private final List<String> buttons = new ArrayList<>();
    private String title = "";
    private String content = "";
    private Consumer<SimpleFormResponse> validResultHandler;
    private Runnable closedOrInvalidResultHandler;

    @Override
    public SimpleForm.Builder title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public SimpleForm.Builder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public SimpleForm.Builder button(String text) {
        buttons.add(text);
        return this;
    }

    @Override
    public SimpleForm.Builder validResultHandler(Consumer<SimpleFormResponse> handler) {
        this.validResultHandler = handler;
        return this;
    }

    @Override
    public SimpleForm.Builder closedOrInvalidResultHandler(Runnable handler) {
        this.closedOrInvalidResultHandler = handler;
        return this;
    }
}
