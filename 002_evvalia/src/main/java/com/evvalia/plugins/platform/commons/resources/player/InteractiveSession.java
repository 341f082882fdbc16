/*
 * Runs one-shot text prompts for players. prompt registers one session per player UUID in PENDING
 * and then either opens a Bedrock form through BedrockCompatibility or sends the instruction as
 * chat. The answer comes back through handleChat and consumeChatInput, through accept, or through
 * the form handlers. Every answer path takes the session out of PENDING before it runs onAccept,
 * onCancel or a click command, so each session resolves at most once. Those callbacks run through
 * PluginLoader's core runSync. CONSUMED_INPUTS keeps each player's last consumed chat line for two
 * seconds so that repeats of it stay cancelled.
 */
package com.evvalia.plugins.platform.commons.resources.player;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.kyori.text.event.ClickEvent;
import com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract;
import com.evvalia.plugins.platform.universal.events.UniversalEventManager;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerChatEvent;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.geysermc.cumulus.response.SimpleFormResponse;

public class InteractiveSession {

    /**
     * Holds at most one session per player. A later prompt's put replaces an older session without
     * running its onCancel, and the older session's forms then fail the identity checks in the
     * form handlers.
     */
    private static final Map<UUID, InteractiveSession> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, ConsumedInput> CONSUMED_INPUTS = new ConcurrentHashMap<>();
    /**
     * Window, in milliseconds from System.currentTimeMillis, during which a repeat of a consumed
     * chat line is still cancelled.
     */
    private static final long CONSUMED_INPUT_KEEP_MILLIS = 2000L;
    /**
     * isCancelInput compares both words ignoring case, so "CANCEL" or "Cancelar" also cancels.
     */
    private static final String CANCEL_PT = "cancelar";
    private static final String CANCEL_EN = "cancel";

    private final UUID uuid;
    private final UniversalPlayer<?> player;
    private final Consumer<String> onAccept;
    private final Runnable onCancel;
    private String instruction;
    private TextInteract textInteract;
    private boolean legacy;

    public InteractiveSession(UniversalPlayer<?> player, String instruction, TextInteract textInteract, Consumer<String> onAccept, Runnable onCancel) {
        this(player, instruction, textInteract, onAccept, onCancel, false);
    }

    /**
     * The player object is converted with UniversalPlayer.of, and its UUID is read at once in the
     * delegated constructor, so the result must not be null.
     */
    public InteractiveSession(Object player, String instruction, TextInteract textInteract, Consumer<String> onAccept, Runnable onCancel) {
        this(UniversalPlayer.of(player), instruction, textInteract, onAccept, onCancel, false);
    }

    public InteractiveSession(UniversalPlayer<?> player, String instruction, TextInteract textInteract, Consumer<String> onAccept, Runnable onCancel, boolean legacy) {
        this.player = player;
        this.uuid = player.getUniqueId();
        this.onAccept = onAccept;
        this.onCancel = onCancel;
        this.instruction = instruction;
        this.textInteract = textInteract;
        this.legacy = legacy;
    }

    /**
     * Drops the pending session without running its onCancel, unlike cancel.
     */
    public static void remove(UUID uuid) {
        PENDING.remove(uuid);
    }

    /**
     * Returns true only when a session was actually removed for this player.
     */
    public static boolean remove(UniversalPlayer<?> player) {
        return player != null && PENDING.remove(player.getUniqueId()) != null;
    }

    public UUID getUuid() {
        return uuid;
    }

    public UniversalPlayer<?> getPlayer() {
        return player;
    }

    public Consumer<String> getOnAccept() {
        return onAccept;
    }

    public Runnable getOnCancel() {
        return onCancel;
    }

    public String getInstruction() {
        return instruction;
    }

    public TextInteract getTextInteract() {
        return textInteract;
    }

    public boolean isLegacy() {
        return legacy;
    }

    /**
     * Zero instructions become an empty string, one stays a String, and several become a List that
     * sendInstruction sends item by item. These calls pass legacy false.
     */
    public static void prompt(Object playerObject, Consumer<String> accept, Runnable onCancel, String... instructions) {
        Object instruction;
        if (instructions == null || instructions.length == 0) {
            instruction = "";
        } else if (instructions.length == 1) {
            instruction = instructions[0];
        } else {
            instruction = Arrays.asList(instructions);
        }
        prompt(playerObject, instruction, accept, onCancel, false);
    }

    /**
     * Same as the overload with a legacy flag, but with legacy set to true.
     */
    public static void prompt(Object playerObject, Object instruction, Consumer<String> accept, Runnable onCancel) {
        prompt(playerObject, instruction, accept, onCancel, true);
    }

    public static void prompt(Object playerObject, Object instruction, Consumer<String> accept, Runnable onCancel, boolean legacy) {
        if (playerObject == null) {
            return;
        }

        UniversalPlayer<?> player;
        // A deprecated PlatformPlayer is unwrapped to its real player object before conversion.
        if (playerObject instanceof PlatformPlayer) {
            PlatformPlayer<?> oldPlatformPlayer = (PlatformPlayer<?>) playerObject;
            player = UniversalPlayer.of(oldPlatformPlayer.getRealPlayer());
        } else if (playerObject instanceof UniversalPlayer) {
            player = (UniversalPlayer<?>) playerObject;
        } else {
            player = UniversalPlayer.of(playerObject);
        }

        if (player == null) {
            return;
        }

        TextInteract txtInteract = findTextInteract(instruction);
        // The stored instruction is only its String.valueOf form, for getInstruction. The
        // TextInteract parts found here are what accept and the button menu use to map answers to
        // actions.
        InteractiveSession session = new InteractiveSession(player, String.valueOf(instruction), txtInteract, accept, onCancel, legacy);
        // The session is registered before anything is shown, so a chat answer is accepted even
        // while a Bedrock form is open.
        PENDING.put(player.getUniqueId(), session);

        if (!tryOpenBedrockForm(session, instruction)) {
            sendInstruction(player, instruction);
        }
    }

    public static boolean hasPending(UniversalPlayer<?> player) {
        return player != null && PENDING.containsKey(player.getUniqueId());
    }

    public static void accept(UniversalPlayer<?> player, String input) {
        if (player == null) {
            return;
        }

        // Removing before any callback runs ends the session first, so a second answer finds
        // nothing pending.
        InteractiveSession session = PENDING.remove(player.getUniqueId());
        if (session == null) {
            return;
        }

        input = input == null ? "" : input;
        // Cancel words win over everything else: "Cancel" runs onCancel even when a TextInteract
        // also maps that text to an action.
        if (isCancelInput(input)) {
            runSync(session.onCancel);
            return;
        }

        TextInteract textInteract = session.textInteract;
        if (textInteract != null) {
            // When the TextInteract maps the typed text to an action, that action replaces
            // onAccept and is passed to player.chat on the sync thread.
            String runCommand = textInteract.getActionByButton(input);
            if (runCommand != null) {
                runCommand(player, runCommand);
                return;
            }
        }

        runAccept(session.onAccept, input);
    }

    public static boolean consumeChatInput(UniversalPlayer<?> player, String input) {
        if (player == null || !hasPending(player)) {
            return false;
        }

        input = input == null ? "" : input;
        // The line is marked before accept runs, so a second delivery of the same message finds no
        // pending session and is still cancelled by shouldKeepChatCancelled.
        markConsumed(player.getUniqueId(), input);
        accept(player, input);
        return true;
    }

    /**
     * The hosts' chat listeners hand each chat message here: one that answers a pending prompt, or
     * that was just consumed, goes to the prompt and comes back cancelled (no listener hears it); any
     * other goes through the universal listeners, which may change or cancel it.
     */
    public static UniversalPlayerChatEvent handleChat(UniversalPlayer<?> player, String input) {
        UniversalPlayerChatEvent chat = new UniversalPlayerChatEvent(player, input);
        // Evaluation stops at the first true, so the consumed check runs only when nothing was
        // pending. If "yes" answered a prompt, another "yes" within two seconds comes back
        // cancelled, but "no" goes to the listeners.
        if (consumeChatInput(player, input) || shouldKeepChatCancelled(player, input)) chat.setCancelled(true);
        else UniversalEventManager.callEvent(chat);
        return chat;
    }

    /**
     * Tells whether the given chat input was recently consumed by a session and should stay cancelled.
     */
    public static boolean shouldKeepChatCancelled(UniversalPlayer<?> player, String input) {
        if (player == null) {
            return false;
        }

        UUID uniqueId = player.getUniqueId();
        ConsumedInput consumed = CONSUMED_INPUTS.get(uniqueId);
        if (consumed == null) {
            return false;
        }

        long now = System.currentTimeMillis();
        // For an entry created at 1000 ms, a check at 2500 ms (difference 1500) still compares the
        // text. A check at 3001 ms (difference 2001) drops the entry and returns false.
        if (now - consumed.createdAt > CONSUMED_INPUT_KEEP_MILLIS) {
            // The two-argument remove deletes only this exact entry, so a newer entry put by
            // markConsumed in the meantime survives.
            CONSUMED_INPUTS.remove(uniqueId, consumed);
            return false;
        }

        input = input == null ? "" : input;
        return consumed.input.equals(input);
    }

    public static void cancel(UniversalPlayer<?> player) {
        if (player == null) {
            return;
        }

        // When nothing is pending this does nothing. Otherwise onCancel runs on the sync thread.
        InteractiveSession session = PENDING.remove(player.getUniqueId());
        if (session == null) {
            return;
        }

        runSync(session.onCancel);
    }

    private static void sendInstruction(UniversalPlayer<?> player, Object instruction) {
        if (instruction instanceof String) {
            player.sendMessage((String) instruction);
            return;
        }

        if (instruction instanceof List) {
            List<?> list = (List<?>) instruction;
            for (Object item : list) {
                if (item instanceof String) {
                    player.sendMessage((String) item);
                } else if (item instanceof TextInteract) {
                    ((TextInteract) item).send(player);
                } else {
                    // Items before the invalid one have already been sent when this throws.
                    throw new IllegalArgumentException("Lista contem tipo invalido: " + item.getClass());
                }
            }
            return;
        }

        if (instruction instanceof TextInteract) {
            ((TextInteract) instruction).send(player);
            return;
        }

        // Anything other than a String, List or TextInteract ends here, after the session has
        // already been put in PENDING.
        throw new IllegalArgumentException("Tipo invalido de instrucao: " + instruction.getClass());
    }

    private static TextInteract findTextInteract(Object instruction) {
        if (instruction instanceof TextInteract) {
            return (TextInteract) instruction;
        }

        if (instruction instanceof List) {
            // Every TextInteract found in the list is appended into one combined instance. The
            // result stays null when the list holds none.
            TextInteract combined = null;
            for (Object item : (List<?>) instruction) {
                if (item instanceof TextInteract) {
                    if (combined == null) {
                        combined = new TextInteract("");
                    }
                    combined.append((TextInteract) item);
                }
            }
            return combined;
        }

        return null;
    }

    private static boolean tryOpenBedrockForm(InteractiveSession session, Object instruction) {
        UniversalPlayer<?> player = session.player;
        // Java players, or hosts where forms can't be sent, fall back to the chat instruction.
        if (!BedrockCompatibility.canSendForms() || !player.isBedrock()) {
            return false;
        }

        try {
            TextInteract textInteract = session.textInteract;
            if (textInteract != null) {
                List<ButtonAction> buttons = collectButtons(textInteract);
                if (!buttons.isEmpty()) {
                    return openBedrockButtonMenu(session, instruction, buttons);
                }
            }

            // Without onAccept there is nothing for typed text to reach, so a chat instruction is
            // used instead of an input form.
            if (session.onAccept == null) {
                return false;
            }

            return openBedrockInputForm(session, instruction);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean openBedrockInputForm(InteractiveSession session, Object instruction) {
        String content = normalizeContent(instruction);
        String title = firstLineOrDefault(content, "Interacao");
        // With no readable text the form shows a generic prompt. Otherwise the full cleaned text
        // is the label and its first line is the title.
        String label = content.isEmpty() ? "Digite sua resposta:" : content;

        // Closing the form or sending an invalid result cancels the session through cancelSession,
        // which acts only while this session is still the pending one.
        CustomForm.Builder form = CustomForm.builder()
                .title(title)
                .label(label)
                .input("Resposta", "", "")
                .validResultHandler(response -> handleInputFormResponse(session, response))
                .closedOrInvalidResultHandler(() -> cancelSession(session));

        return BedrockCompatibility.sendForm(session.uuid, form);
    }

    private static void handleInputFormResponse(InteractiveSession session, CustomFormResponse response) {
        String input;
        try {
            // A response whose input can't be read counts as an empty answer.
            input = response.asInput();
        } catch (Throwable ignored) {
            input = "";
        }
        // A stale form answers nothing; a newer prompt waits for its own answer.
        if (PENDING.get(session.uuid) != session) {
            return;
        }
        accept(session.player, input);
    }

    private static boolean openBedrockButtonMenu(InteractiveSession session, Object instruction, List<ButtonAction> buttons) {
        String content = normalizeContent(instruction);
        String title = firstLineOrDefault(content, "Menu");

        SimpleForm.Builder form = SimpleForm.builder()
                .title(title)
                .content(content)
                .validResultHandler(response -> handleButtonFormResponse(session, buttons, response))
                .closedOrInvalidResultHandler(() -> cancelSession(session));

        for (ButtonAction button : buttons) {
            form.button(button.label);
        }

        return BedrockCompatibility.sendForm(session.uuid, form);
    }

    private static void handleButtonFormResponse(InteractiveSession session, List<ButtonAction> buttons, SimpleFormResponse response) {
        int index = response.clickedButtonId();
        // An index outside the collected list cannot match a button and is treated like closing
        // the form.
        if (index < 0 || index >= buttons.size()) {
            cancelSession(session);
            return;
        }

        // Succeeds only while this exact session is pending, so a replaced or already answered
        // prompt ignores the click.
        if (!PENDING.remove(session.uuid, session)) {
            return;
        }

        ButtonAction button = buttons.get(index);
        // A button backed by a run-command click passes its command to player.chat. Any other
        // button acts like typing its label: a cancel word cancels, and any other text goes to
        // onAccept.
        if (button.command != null && !button.command.isEmpty()) {
            runCommand(session.player, button.command);
        } else if (isCancelInput(button.value)) {
            runSync(session.onCancel);
        } else {
            runAccept(session.onAccept, button.value);
        }
    }

    private static List<ButtonAction> collectButtons(TextInteract textInteract) {
        List<ButtonAction> buttons = new ArrayList<>();
        for (TextInteract.Segment segment : textInteract.getSegments()) {
            ClickEvent click = segment.getClick();
            if (click == null && segment.interact() != null) {
                click = firstClick(segment.interact());
            }

            // Only clickable segments whose options set bedrockModifier become buttons. Other
            // segments stay plain text in the form content.
            if (click == null || !segment.getOptions().bedrockModifier) {
                continue;
            }

            String label = cleanText(segment.getRaw());
            if (label.isEmpty() && segment.interact() != null) {
                label = cleanText(firstRaw(segment.interact()));
            }
            // The label falls back from the segment text, to the nested TextInteract's first text,
            // to the click value, so a button is never left blank unless all three are empty.
            if (label.isEmpty()) {
                label = click.value();
            }

            // Only RUN_COMMAND clicks carry a command. Other click actions leave it null, so the
            // button behaves as a typed answer.
            String command = click.action() == ClickEvent.Action.RUN_COMMAND ? click.value() : null;
            buttons.add(new ButtonAction(label, label, command));
        }
        return buttons;
    }

    private static ClickEvent firstClick(TextInteract textInteract) {
        for (TextInteract.Segment segment : textInteract.getSegments()) {
            if (segment.getClick() != null) {
                return segment.getClick();
            }
        }
        return null;
    }

    private static String firstRaw(TextInteract textInteract) {
        for (TextInteract.Segment segment : textInteract.getSegments()) {
            // Returns the raw text of the first segment only, or an empty string when there are no
            // segments.
            return segment.getRaw();
        }
        return "";
    }

    private static String normalizeContent(Object instruction) {
        if (instruction == null) {
            return "";
        }

        if (instruction instanceof String) {
            return cleanText((String) instruction);
        }

        StringBuilder builder = new StringBuilder();
        if (instruction instanceof List) {
            for (Object item : (List<?>) instruction) {
                appendContent(builder, item);
            }
        } else {
            appendContent(builder, instruction);
        }
        // Lines are joined with newlines by appendLine, and empty lines are skipped, so the result
        // has no blank lines.
        return builder.toString().trim();
    }

    private static void appendContent(StringBuilder builder, Object item) {
        if (item instanceof String) {
            appendLine(builder, cleanText((String) item));
        } else if (item instanceof TextInteract) {
            appendTextInteract(builder, (TextInteract) item);
        }
    }

    private static void appendTextInteract(StringBuilder builder, TextInteract textInteract) {
        StringBuilder line = new StringBuilder();
        for (TextInteract.Segment segment : textInteract.getSegments()) {
            // Clickable segments are left out because the button menu already shows them as
            // buttons.
            if (segment.getClick() != null) {
                continue;
            }
            line.append(segment.getRaw() == null ? "" : segment.getRaw());
        }
        appendLine(builder, cleanText(line.toString()));
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (line == null || line.isEmpty()) {
            return;
        }
        // A newline is added only between lines, never before the first one.
        if (builder.length() > 0) {
            builder.append('\n');
        }
        builder.append(line);
    }

    private static String firstLineOrDefault(String content, String fallback) {
        if (content == null || content.trim().isEmpty()) {
            return fallback;
        }

        int breakIndex = content.indexOf('\n');
        String firstLine = breakIndex >= 0 ? content.substring(0, breakIndex) : content;
        firstLine = firstLine.trim();
        // A 50-character first line is cut to its first 40 characters and trimmed again, so the
        // title never exceeds 40 characters.
        if (firstLine.length() > 40) {
            firstLine = firstLine.substring(0, 40).trim();
        }
        return firstLine.isEmpty() ? fallback : firstLine;
    }

    private static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        // Beyond the colors removed by StringUtils.stripColor, angle-bracket tags are dropped and
        // braces become spaces. For example, "<b>{Yes}</b>" becomes "Yes".
        return StringUtils.stripColor(text)
                .replaceAll("<[^>]+>", "")
                .replace('{', ' ')
                .replace('}', ' ')
                .trim();
    }

    private static boolean isCancelInput(String input) {
        return input != null && (input.equalsIgnoreCase(CANCEL_PT) || input.equalsIgnoreCase(CANCEL_EN));
    }

    private static void markConsumed(UUID uniqueId, String input) {
        if (uniqueId == null) {
            return;
        }
        CONSUMED_INPUTS.put(uniqueId, new ConsumedInput(input, System.currentTimeMillis()));
    }

    private static void runCommand(UniversalPlayer<?> player, String command) {
        if (command == null || command.isEmpty()) {
            return;
        }
        // The text is sent as the player's chat on the sync thread, and nothing happens for a null
        // or empty command.
        PluginLoader.getCore().runSync(() -> player.chat(command));
    }

    private static void runAccept(Consumer<String> accept, String input) {
        if (accept == null) {
            return;
        }
        PluginLoader.getCore().runSync(() -> accept.accept(input));
    }

    private static void cancelSession(InteractiveSession session) {
        // The two-argument remove makes a stale form's close or invalid result a no-op when a
        // newer prompt replaced this session or it was already answered.
        if (PENDING.remove(session.uuid, session)) {
            runSync(session.onCancel);
        }
    }

    private static void runSync(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        PluginLoader.getCore().runSync(runnable);
    }

    /**
     * One Bedrock menu button. value is the answer text used when there is no command, and
     * collectButtons sets it equal to label.
     */
    private static class ButtonAction {
        private final String label;
        private final String value;
        private final String command;

        private ButtonAction(String label, String value, String command) {
            this.label = label;
            this.value = value;
            this.command = command;
        }
    }

    /**
     * A chat line consumed as an answer and the time it was consumed, compared by
     * shouldKeepChatCancelled. A null input is stored as an empty string.
     */
    private static class ConsumedInput {
        private final String input;
        private final long createdAt;

        private ConsumedInput(String input, long createdAt) {
            this.input = input == null ? "" : input;
            this.createdAt = createdAt;
        }
    }
}
