/*
 * End-to-end JUnit tests for password authentication, which is active on a dedicated start and not
 * on an integrated one. They cover registering and logging in through the auth screen and through
 * /register and /login. They also check that an unauthenticated player is frozen with commands
 * refused, that repeated failures lock login, and that an idle player is kicked. The last test
 * runs the password reset flow an admin approves or denies. Server-side state is read through
 * AuthManager, and one test uses reflection to age a session.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.classmod.data.AuthManager;

import net.minecraft.server.level.ServerPlayer;

/** /login and /register, the auth screen (freeze, blocked commands, timeout, login sync) and password reset. */
class AuthTest {
    /**
     * The password is 13 characters, which clears the 10-character minimum the register command
     * enforces.
     */
    private static final String PASSWORD = "correct-horse";

    @TempDir
    Path runDir;

    @Test
    void registerThenLogInOnAuthScreenUnfreezesAndSendsLoginSync() throws Exception {
        Game game = Game.dedicated(runDir, "Bob", false);
        String start = game.output();
        // Before authentication only the auth screen opens, and race selection waits.
        assertTrue(start.contains("[chat] Please register a password") && start.contains("(AuthScreen)"), start);
        assertFalse(start.contains("SelectionScreen"), start);
        // The x position is taken before the move, so the assertion below can show the player did
        // not move.
        double x = game.player().m_20185_();
        String blocked = game.run("/class skills", "break 1 1 1", "move 40 70 40");
        assertTrue(blocked.contains("[chat] Log in with your password before using commands."), blocked);
        assertTrue(blocked.contains("[action] refused"), blocked);
        assertEquals(x, game.player().m_20185_(), "frozen at the join spot");

        // Box 0 is the password and box 1 the confirmation. A mismatch is shown on the screen and
        // no account is created.
        game.run("type 0 " + PASSWORD, "type 1 other-password", "click " + game.widget("Register"));
        String mismatch = game.run("screen");
        assertTrue(mismatch.contains("The passwords do not match."), mismatch);
        game.run("type 1 " + PASSWORD);
        String registered = game.click("Register");
        // A successful register logs the player in and moves on to race selection.
        assertTrue(registered.contains("(RaceSelectionScreen)"), registered);
        assertTrue(Files.readString(runDir.resolve("config/classmod/auth_accounts.json")).contains("\"Bob\""));
        // Now that the player is authenticated, the move that was refused before goes through.
        game.run("move 40 70 40");
        assertEquals(40.0, game.player().m_20185_());
        game.run("quit");

        Game again = Game.dedicated(runDir, "Bob", false);
        assertTrue(again.output().contains("[chat] Please log in with your password."));
        again.run("type 0 wrong-password", "click " + again.widget("Log in"));
        String wrong = again.run("screen");
        // A wrong password leaves the player on the auth screen with an error.
        assertTrue(wrong.contains("Wrong password.") && wrong.contains("(AuthScreen)"), wrong);
        again.run("type 0 " + PASSWORD);
        String loggedIn = again.click("Log in");
        assertTrue(loggedIn.contains("(RaceSelectionScreen)"), loggedIn);
        assertTrue(AuthManager.isAuthenticated(again.player()));
    }

    @Test
    void commandsCheckPasswordsThenLockAndTimeoutKick() throws Exception {
        // The integrated start runs in its own subdirectory, so its files do not mix with the
        // dedicated runs.
        Game local = Game.start(runDir.resolve("integrated"), "Ann", false);
        local.output();
        String notInUse = local.run("/login " + PASSWORD);
        assertTrue(notInUse.contains("[chat] Password login is not in use on this server."), notInUse);
        assertEquals("RaceSelectionScreen", local.screen());
        local.run("quit");

        Game game = Game.dedicated(runDir, "Bob", false);
        game.output();
        // The three failures are checked in order: no account yet, a password under 10 characters,
        // and a confirmation that differs.
        String early = game.run("/login " + PASSWORD, "/register short short", "/register " + PASSWORD + " " + PASSWORD + "x");
        assertTrue(early.contains("[chat] This account is not registered yet."), early);
        assertTrue(early.contains("[chat] The password must be at least 10 characters long."), early);
        assertTrue(early.contains("[chat] The passwords do not match."), early);
        String registered = game.run("/register " + PASSWORD + " " + PASSWORD);
        assertTrue(registered.contains("[chat] Your account is registered and you are logged in."), registered);
        // Once logged in, a command's failure is only a chat line: no auth screen opens over the game.
        String twice = game.run("/register " + PASSWORD + " " + PASSWORD, "tick");
        assertTrue(twice.contains("[chat] This account is already registered.") && !twice.contains("AuthScreen"), twice);
        game.run("quit");

        Game again = Game.dedicated(runDir, "Bob", false);
        again.output();
        String fails = "";
        // Seven wrong attempts are enough to hit the lock. The assertions only need the lock
        // message to appear somewhere in the output.
        for (int i = 0; i < 7; i++) {
            fails += again.run("/login wrong-password");
        }
        assertTrue(fails.contains("[chat] Wrong password."), fails);
        assertTrue(fails.contains("[chat] Too many failed attempts. Try again in "), fails);
        assertFalse(AuthManager.isAuthenticated(again.player()));
        // While locked, even the correct password is refused.
        String locked = again.run("/login " + PASSWORD);
        assertTrue(locked.contains("Too many failed attempts"), locked);

        // The player object is kept so its disconnect reason can still be read after the kick.
        ServerPlayer bob = again.player();
        // Moving the join time back three minutes makes the next tick treat the session as timed
        // out.
        ageSession(again, 3 * 60 * 1000L);
        assertTrue(again.run("tick").contains("[disconnected]"));
        assertEquals("You did not log in in time.", bob.disconnectReason.getString());
    }

    @Test
    void passwordResetRequestedOnAuthScreenIsApprovedOrDeniedByAdmin() throws Exception {
        // Both accounts are registered first, so that each one has something a reset can remove.
        for (String name : new String[] {"Bob", "Dave"}) {
            Game game = Game.dedicated(runDir, name, false);
            game.run("/register " + PASSWORD + " " + PASSWORD, "quit");
        }
        // The server keeps pending requests in memory: each start below stands for a player
        // joining the one running server.
        Game bob = Game.dedicated(runDir, "Bob", false);
        // An op is online so the reset request's notice has someone to reach.
        bob.run("join Admin op");
        bob.output();
        // Box 1 on the auth screen holds the reason for the reset.
        bob.run("type 1 forgot it on holiday");
        String sent = bob.click("Forgot password");
        assertTrue(sent.contains("[chat] Your password reset request was sent"), sent);
        assertTrue(sent.contains("[chat to Admin] Bob has asked for a password reset."), sent);
        // A second request from the same player is refused while the first is still pending.
        assertTrue(bob.click("Forgot password").contains("already have a password reset request"));
        bob.run("quit");
        Game dave = Game.dedicated(runDir, "Dave", false);
        // Dave gives no reason, so his row shows the "No reason given" text.
        dave.click("Forgot password");
        dave.run("quit");

        Game admin = Game.dedicated(runDir, "Admin", true);
        // Admin is also on a dedicated start, so Admin has to register before the screens can be
        // used.
        admin.run("/register " + PASSWORD + " " + PASSWORD);
        admin.setUp("Human", "Warrior");
        admin.run("key key.classmod.open_requests_gui");
        admin.click("Password reset requests");
        String list = admin.run("screen");
        assertTrue(list.contains("Player: Bob") && list.contains("Reason: forgot it on holiday"), list);
        assertTrue(list.contains("Player: Dave") && list.contains("Reason: No reason given"), list);

        String denied = clickOnRow(admin, "Dave", "Deny");
        assertTrue(denied.contains("[chat] Password reset for Dave denied."), denied);
        // Bob is brought online so the approval can be sent to him in chat.
        admin.run("join Bob");
        String approved = clickOnRow(admin, "Bob", "Approve");
        assertTrue(approved.contains("[chat] Password reset for Bob approved."), approved);
        assertTrue(approved.contains("[chat to Bob] Your password reset was approved."), approved);
        String accounts = Files.readString(runDir.resolve("config/classmod/auth_accounts.json"));
        // Denying keeps Dave's account. Approving deletes Bob's, which is why Bob is asked to
        // register again below.
        assertTrue(accounts.contains("\"Dave\"") && !accounts.contains("\"Bob\""), accounts);
        admin.run("quit");

        Game reset = Game.dedicated(runDir, "Bob", false);
        assertTrue(reset.output().contains("[chat] Please register a password"));
    }

    /** Clicks the button with that label on the open request list's row for the player. */
    private static String clickOnRow(Game game, String player, String label) {
        String screen = game.run("screen");
        // A screen dump line has the form "| x,y Player: name", and the pattern captures the row's
        // y.
        Matcher row = Pattern.compile("\\| \\d+,(\\d+) Player: " + player + "\n").matcher(screen);
        assertTrue(row.find(), screen);
        // A row's buttons sit 13 pixels below its label, so a label at y 40 means buttons at y 53.
        // The same labels appear on every row, and matching on both label and y is what picks this
        // player's button.
        int buttonY = Integer.parseInt(row.group(1)) + 13;
        var widgets = game.launcher.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).m_6035_().getString().equals(label) && widgets.get(i).m_252907_() == buttonY) {
                return game.run("click " + i);
            }
        }
        throw new AssertionError("no " + label + " on the row of " + player + ": " + screen);
    }

    /** Moves the player's auth session's join time back, as if that much time had passed. */
    private static void ageSession(Game game, long millis) throws Exception {
        // SESSIONS is a static map, so get(null) reads it. Its key comes from the m_20148_ call on
        // the player.
        Field sessions = AuthManager.class.getDeclaredField("SESSIONS");
        sessions.setAccessible(true);
        Object session = ((Map<?, ?>) sessions.get(null)).get(game.player().m_20148_());
        Field joined = session.getClass().getDeclaredField("joinedAtMs");
        joined.setAccessible(true);
        // Subtracting from joinedAtMs makes the session look older without the test having to
        // wait.
        joined.set(session, joined.getLong(session) - millis);
    }
}
