/*
 * Exercises the private messenger end to end through Game: sending a message and its stored
 * history, the send cooldown, a recipient who is not online, the notice drawn for an incoming
 * message, screenshot upload in 24,000-byte chunks with its size and format limits, the
 * performance overlay toggle and the moderator's chat monitor. Only the started player has a
 * client, so messages from other players are passed straight to the server handlers through
 * as(...), with a context naming the sender. Screens are read by rendering a fresh frame and
 * joining the drawn text. Some tests start again in the same run folder to read what an earlier
 * start saved.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.classmod.network.SendPrivateMessagePacket;
import com.example.classmod.network.SendPrivateScreenshotChunkPacket;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** The messenger, its screenshots, the GUI performance overlay and the chat monitor. */
class MessengerTest {
    /**
     * Each test gets its own folder, and its restarts inside the test reuse it.
     */
    @TempDir
    Path first;

    @Test
    void messageReachesBothSidesAndComesBackAsHistoryAtLogin() throws Exception {
        Game alice = ready(first, "Alice", false);
        // Bob joins only as a server player, so he shows in the list and can receive.
        alice.run("join Bob", "key key.classmod.open_messenger");
        String list = drawn(alice);
        assertTrue(list.contains(" Alice") && list.contains(" Bob"), list);
        // Rows in the player list are drawn text, not widgets, so they are clicked by position.
        alice.clickText("Bob");
        alice.run("type 0 Hello Bob");
        // One send must both deliver the packet to Bob and put the message in his chat.
        String sent = alice.click("Send");
        assertTrue(sent.contains("[packet to Bob] PrivateMessageDeliveryPacket"), sent);
        assertTrue(sent.contains("[chat to Bob] [Alice -> you] Hello Bob"), sent);
        // A tick is needed before the sent message shows in the conversation.
        alice.run("tick");
        assertTrue(drawn(alice).contains("Alice: Hello Bob"), drawn(alice));
        // The saved history is polled for, since the test does not assume it is written before the
        // send returns.
        awaitFile(first.resolve("config/classmod/private_chats.json"), "Hello Bob");
        alice.run("quit");

        // The same folder is used, so Bob's start finds the history Alice saved.
        Game bob = ready(first, "Bob", false);
        bob.run("key key.classmod.open_messenger");
        bob.clickText("Alice");
        assertTrue(drawn(bob).contains("Alice: Hello Bob"), drawn(bob));
    }

    @Test
    void refusalsAndTheNotificationOverlay() throws Exception {
        Game dan = ready(first, "Dan", false);
        dan.run("join Cara", "key key.classmod.open_messenger");
        dan.clickText("Cara");
        dan.run("type 0 one");
        dan.click("Send");
        dan.run("type 0 two");
        // The second send comes straight after the first and is refused.
        assertTrue(dan.click("Send").contains("[chat] Please wait"), "second message within 700 ms is refused");
        // Waiting 750 ms lets the next send past the wait.
        Thread.sleep(750);
        // Cara leaves, so the third send has no one to deliver to.
        dan.run("leave Cara", "type 0 three");
        assertTrue(dan.click("Send").contains("[chat] Player Cara was not found."));

        dan.run("join Cara");
        // Cara is back and sends to Dan, handled on the server as though her client had sent it.
        as(dan, "Cara", ctx -> SendPrivateMessagePacket.handle(new SendPrivateMessagePacket("Dan", "Are you there?"), ctx));
        dan.run("tick");
        // While the messenger is open, no notice is drawn over it.
        assertFalse(drawn(dan).contains("PM // Cara"), "no notice over the messenger");
        dan.run("press esc", "tick");
        // The frame from the tick after closing is read as it stands; it must carry the notice on
        // the HUD.
        String hud = String.join("\n", dan.launcher.client.lastFrame.drawn);
        assertTrue(hud.contains("PM // Cara") && hud.contains("Are you there?"), hud);
    }

    @Test
    void pickedScreenshotIsUploadedInChunksSavedAndPreviewed() throws Exception {
        Game eve = ready(first, "Eve", false);
        // Random noise barely compresses, so 100×100 pixels (30,000 raw bytes) gives a file over
        // 24,000 bytes, which is two chunks.
        byte[] png = Files.readAllBytes(png(first.resolve("screenshots/view.png"), 100));
        assertTrue(png.length > 24_000, "needs two chunks");
        eve.run("join Finn", "key key.classmod.open_messenger");
        eve.clickText("Finn");
        eve.click("Screenshot");
        assertEquals("ScreenshotPickerScreen", eve.screen());
        String picked = eve.clickText("view.png");
        assertTrue(picked.contains("[chat] Sending screenshot..."), picked);
        // Two more ticks send the rest of the chunks.
        String sent = picked + eve.run("tick 2");
        // Exactly two chunks arrive, neither one repeated.
        assertEquals(2, count(sent, "[packet to Finn] PrivateScreenshotDeliveryChunkPacket"), sent);
        assertTrue(sent.contains("[chat] Screenshot sent to Finn."), sent);

        Path inbox = first.resolve("classmod_screenshots");
        List<Path> saved;
        try (var files = Files.list(inbox)) {
            saved = files.toList();
        }
        assertEquals(1, saved.size(), saved.toString());
        // Files saved for the recipient are named after the sender.
        assertTrue(saved.get(0).getFileName().toString().startsWith("Eve_"));
        // The reassembled file must match the picked file byte for byte.
        assertArrayEquals(png, Files.readAllBytes(saved.get(0)));
        assertTrue(drawn(eve).contains("Eve: [Screenshot]"), drawn(eve));
    }

    @Test
    void longConversationShowsTheSentMessageAndClosingFinishesTheUpload() throws Exception {
        // Thirty older messages from Kai to Jo, with timestamps 1 to 30, make the conversation
        // long before Jo sends.
        StringBuilder history = new StringBuilder("{\"messages\": [");
        for (int i = 0; i < 30; i++) {
            history.append(i == 0 ? "" : ",").append("{\"senderName\": \"Kai\", \"recipientName\": \"Jo\", \"message\": \"old ")
                    .append(i).append("\", \"timestamp\": ").append(i + 1).append('}');
        }
        Files.createDirectories(first.resolve("config/classmod"));
        Files.writeString(first.resolve("config/classmod/private_chats.json"), history + "]}");
        Game jo = ready(first, "Jo", false);
        jo.run("join Kai", "key key.classmod.open_messenger");
        jo.clickText("Kai");
        jo.run("type 0 Newest");
        jo.click("Send");
        jo.run("tick");
        // Even at the end of a long history, the newest message must be drawn.
        assertTrue(drawn(jo).contains("Jo: Newest"), drawn(jo));

        // 200×200 noise is about 120,000 raw bytes, more than four chunks' worth.
        byte[] png = Files.readAllBytes(png(first.resolve("screenshots/view.png"), 200));
        assertTrue(png.length > 4 * 24_000, "needs more chunks than one tick sends");
        jo.click("Screenshot");
        jo.clickText("view.png");
        // The screen is closed straight after picking, and the upload must still finish and save
        // the whole file.
        jo.run("press esc", "tick 2");
        try (var files = Files.list(first.resolve("classmod_screenshots"))) {
            assertArrayEquals(png, Files.readAllBytes(files.findFirst().orElseThrow()));
        }
    }

    @Test
    void screenshotsOverTheLimitOrNotPngAreRefused() throws Exception {
        Game gus = ready(first, "Gus", false);
        // 720×720 noise is about 1,555,200 raw bytes, so the file passes 1,500,000 bytes.
        assertTrue(Files.size(png(first.resolve("screenshots/big.png"), 720)) > 1_500_000);
        // Nine bytes with a .png name but no PNG content.
        Files.write(first.resolve("screenshots/fake.png"), new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9});
        gus.run("join Hal", "key key.classmod.open_messenger");
        gus.clickText("Hal");
        gus.click("Screenshot");
        String big = gus.clickText("big.png") + gus.run("tick 3");
        assertTrue(big.contains("[chat] The screenshot is too large"), big);
        // Refusal comes before sending, so no chunk goes out.
        assertFalse(big.contains("Sending screenshot") || big.contains("[packet to Hal]"), big);
        gus.click("Screenshot");
        String fake = gus.clickText("fake.png") + gus.run("tick 3");
        assertTrue(fake.contains("[chat] The screenshot is too large or not a valid PNG"), fake);
        assertFalse(fake.contains("[packet to Hal]"), fake);
        // With both refused, the inbox folder is never created.
        assertFalse(Files.exists(first.resolve("classmod_screenshots")));
    }

    @Test
    void f8TogglesThePerformanceOverlay() throws Exception {
        Game ivy = ready(first, "Ivy", false);
        ivy.run("key key.classmod.open_messenger");
        assertFalse(drawn(ivy).contains("GUI PERF"));
        // The first press turns the overlay on and says so in chat; the second turns it off.
        assertTrue(ivy.run("key key.classmod.toggle_perf_overlay").contains("[chat] GUI performance overlay enabled."));
        assertTrue(drawn(ivy).contains("GUI PERF"), drawn(ivy));
        assertTrue(ivy.run("key key.classmod.toggle_perf_overlay").contains("overlay disabled"));
        assertFalse(drawn(ivy).contains("GUI PERF"));
    }

    @Test
    void monitorListsHistoryThenLiveMessagesAndScreenshots() throws Exception {
        // Nia is only there to run the server while Kim and Lou exchange the messages that make up
        // the history.
        Game bystander = Game.start(first, "Nia", false);
        bystander.run("join Kim", "join Lou");
        as(bystander, "Kim", ctx -> SendPrivateMessagePacket.handle(new SendPrivateMessagePacket("Lou", "Meet at the gate"), ctx));
        as(bystander, "Lou", ctx -> SendPrivateMessagePacket.handle(new SendPrivateMessagePacket("Kim", "On my way"), ctx));
        awaitFile(first.resolve("config/classmod/private_chats.json"), "On my way");
        bystander.run("quit");

        // An op player on the same folder opens the monitor, which must list the earlier exchange
        // first.
        Game mod = ready(first, "Mod", true);
        mod.run("join Kim", "join Lou", "key key.classmod.open_moderator_gui");
        mod.click("Chat monitor");
        assertEquals("ModeratorChatMonitorScreen", mod.screen());
        String history = drawn(mod);
        assertTrue(history.contains("Kim \u2192 Lou") && history.contains("Meet at the gate"), history);
        assertTrue(history.contains("Lou \u2192 Kim") && history.contains("On my way"), history);

        as(mod, "Kim", ctx -> SendPrivateMessagePacket.handle(new SendPrivateMessagePacket("Lou", "Bring the map"), ctx));
        // The file is sent by hand-made chunk packets, so it does not need to be in the
        // screenshots folder.
        byte[] png = Files.readAllBytes(png(first.resolve("elsewhere/shot.png"), 100));
        // Every chunk carries the same upload id, so the server joins them into one file.
        long id = 7;
        // Ceiling division: a 30,000-byte file gives (30,000 + 23,999) / 24,000 = 2 chunks.
        int total = (png.length + 23_999) / 24_000;
        for (int i = 0; i < total; i++) {
            // The last chunk holds only what is left, e.g. 6,000 bytes of a 30,000-byte file.
            byte[] part = Arrays.copyOfRange(png, i * 24_000, Math.min(png.length, (i + 1) * 24_000));
            int index = i;
            as(mod, "Lou", ctx -> SendPrivateScreenshotChunkPacket.handle(
                    new SendPrivateScreenshotChunkPacket(id, "Kim", total, index, png.length, part), ctx));
        }
        // After one tick the monitor must show both the live message and the screenshot.
        mod.run("tick");
        String live = drawn(mod);
        assertTrue(live.contains("Bring the map"), live);
        // The monitor line names the saved file, which starts with the sender's name.
        String line = live.lines().filter(l -> l.contains("[Screenshot] Lou_")).findFirst().orElseThrow(() -> new AssertionError(live));
        String file = line.substring(line.indexOf("Lou_"));
        assertArrayEquals(png, Files.readAllBytes(first.resolve("classmod_screenshots").resolve(file)));
        mod.clickText("[Screenshot] " + file);
        String preview = drawn(mod);
        // Clicking the entry must open a preview that managed to read the image.
        assertTrue(preview.contains("Screenshot preview") && !preview.contains("could not be read"), preview);
    }

    /** Starts the mod and sets the player up: race, side, class and character profile. */
    private static Game ready(Path runDir, String name, boolean op) throws Exception {
        Game game = Game.start(runDir, name, op);
        game.setUp("Elf", "Mage");
        // After setup no screen may be left open.
        assertEquals("none", game.screen());
        // Drops what setup printed, so the test reads only its own output.
        game.output();
        return game;
    }

    /** Handles a packet on the server as sent by the named player's client (that player has no client here). */
    private static void as(Game game, String name, Consumer<Supplier<NetworkEvent.Context>> handler) {
        // The context names the player, so the handler treats the packet as sent by that player.
        NetworkEvent.Context context = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER,
                game.launcher.server.m_6846_().m_11255_(name));
        // Each call of the supplier gives back the same context.
        handler.accept(() -> context);
    }

    /** The text drawn on the open screen in a fresh frame. */
    private static String drawn(Game game) {
        // Renders first, so the text shows the state after the last input.
        game.launcher.client.render();
        return String.join("\n", game.launcher.client.lastFrame.drawn);
    }

    /** Writes a noise PNG (hardly compressible) of size x size pixels. */
    private static Path png(Path file, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // The seed is the size, so the same size always gives the same image.
        Random random = new Random(size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Each pixel gets a random 24-bit colour.
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        // Creates the folder first, e.g. screenshots or elsewhere, which may not exist yet.
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    private static void awaitFile(Path file, String text) throws Exception {
        // Checks up to 40 times, 100 ms apart, so it waits about 4 seconds at most.
        for (int i = 0; i < 40 && !(Files.exists(file) && Files.readString(file).contains(text)); i++) {
            Thread.sleep(100);
        }
        // If the file was never written, readString throws here instead of the assertion failing.
        assertTrue(Files.readString(file).contains(text), file + " lacks " + text);
    }

    private static int count(String text, String part) {
        // The part is quoted, so its brackets are matched literally, and a limit of -1 counts a
        // match at the very end: splitting "a[x]b[x]" on "[x]" gives 3 parts, which means 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
