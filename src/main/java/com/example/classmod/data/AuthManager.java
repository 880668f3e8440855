/*
 * Gates each player behind a password tied to their UUID, and keeps an in-memory session per
 * player from join until register or login succeeds. Once either succeeds,
 * PlayerJoinHandler.initializeAuthenticatedPlayer is called. Accounts are kept in a JSON file
 * under configDir/classmod, and every save rewrites it whole through a temporary file. The pepper
 * is kept in a separate binary file that is created on first start. initialize must run first,
 * because it sets both paths and loads the pepper; until it succeeds, hashing throws and saving
 * fails. Repeated wrong passwords bring growing lockouts, and these survive a reconnect.
 */
package com.example.classmod.data;

import com.example.classmod.event.PlayerJoinHandler;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.OpenAuthScreenPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Handles password registration/login for players joining a dedicated server.
 * Passwords are never stored in plain text: each password is hashed with PBKDF2,
 * iterated 310K times, salted and peppered with a server-local secret.
 */
public final class AuthManager {
    /**
     * Inclusive bounds on password length in chars. validatePassword checks them at registration
     * only; login hashes whatever it receives.
     */
    public static final int MIN_PASSWORD_LENGTH = 10;
    public static final int MAX_PASSWORD_LENGTH = 128;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private static final int SALT_BYTES = 16;
    private static final int HASH_BYTES = 32;
    private static final int PEPPER_BYTES = 32;
    /**
     * Used for new accounts only. Each record stores its own count, so changing this affects later
     * registrations and stored records that lack the field, not existing hashes.
     */
    private static final int PBKDF2_ITERATIONS = 310_000;
    /**
     * Wrong passwords allowed in a session before lockouts begin; login builds the backoff from
     * BASE_LOCK_MS and MAX_LOCK_MS.
     */
    private static final int FREE_ATTEMPTS = 5;
    private static final long BASE_LOCK_MS = 30_000L;
    private static final long MAX_LOCK_MS = 15L * 60L * 1000L;
    /**
     * An unauthenticated session older than this, 180000 ms counted from joinedAtMs, is reported
     * by isAuthenticationExpired.
     */
    private static final long AUTH_TIMEOUT_MS = 3L * 60L * 1000L;

    /**
     * Both maps are keyed by player UUID. ACCOUNTS mirrors accountsFile and is rewritten in full
     * by saveAccounts. SESSIONS lives only in memory and is dropped on logout unless it still
     * holds failed login attempts.
     */
    private static final Map<UUID, AccountRecord> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<UUID, SessionState> SESSIONS = new ConcurrentHashMap<>();

    private static Path accountsFile;
    private static Path pepperFile;
    /**
     * Empty until initialize succeeds, and emptied again when it fails. hashPassword refuses a
     * zero-length pepper, so register and login then return the internal error.
     */
    private static byte[] pepper = new byte[0];

    private AuthManager() {}

    /**
     * Sets both file paths under configDir/classmod, creates the folder, then loads the pepper
     * before the accounts. Any IOException leaves no accounts and an empty pepper instead of a
     * half-loaded state.
     */
    public static synchronized void initialize(Path configDir) {
        Path authDir = configDir.resolve("classmod");
        accountsFile = authDir.resolve("auth_accounts.json");
        pepperFile = authDir.resolve("auth_pepper.bin");

        try {
            Files.createDirectories(authDir);
            pepper = loadOrCreatePepper();
            loadAccounts();
            LOGGER.info("Loaded {} auth account(s)", ACCOUNTS.size());
        } catch (IOException e) {
            LOGGER.error("Failed to initialize auth manager", e);
            ACCOUNTS.clear();
            pepper = new byte[0];
        }
    }

    public static void handlePlayerJoin(ServerPlayer player) {
        if (isAuthenticationRequired(player)) {
            // Each join starts a fresh session, so joinedAtMs and the anchor are reset to the
            // current values. Only the failure count and the lock carry over, and only from an
            // unauthenticated session that logout kept.
            SessionState session = new SessionState(
                System.currentTimeMillis(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_146908_(),
                player.m_146909_()
            );
            SessionState previous = SESSIONS.get(player.m_20148_());
            if (previous != null && !previous.authenticated) {
                session.failedAttempts = previous.failedAttempts;
                session.lockUntilMs = previous.lockUntilMs;
            }
            SESSIONS.put(player.m_20148_(), session);
            boolean registered = isRegistered(player.m_20148_());
            // The packet's flag tells the client whether the account exists; the chat line sent
            // below matches it.
            ModNetwork.sendToPlayer(new OpenAuthScreenPacket(registered), player);
            if (registered) {
                player.m_213846_(Component.m_237115_("classmod.auth.login_required"));
            } else {
                player.m_213846_(Component.m_237115_("classmod.auth.register_required"));
            }
        }
    }

    public static void handlePlayerLogout(ServerPlayer player) {
        if (player != null) {
            // Keeps the session only when it is unauthenticated with at least one failure, so
            // reconnecting cannot clear a lockout. For example, 3 failures followed by logout keep
            // the count, and the next join copies it. Authenticated sessions are dropped, so every
            // join asks for the password again.
            SESSIONS.computeIfPresent(player.m_20148_(), (id, s) -> s.authenticated || s.failedAttempts == 0 ? null : s);
        }
    }

    /**
     * Needs a server, its m_6982_ to be true, and AuthSettingsManager's check, which requires both
     * the config flag and the runtime toggle.
     */
    public static boolean isAuthenticationRequired(ServerPlayer player) {
        return player != null
            && player.m_20194_() != null
            && player.m_20194_().m_6982_()
            && AuthSettingsManager.isAuthenticationEnabled();
    }

    public static boolean isRegistered(UUID playerId) {
        return playerId != null && ACCOUNTS.containsKey(playerId);
    }

    public static synchronized boolean resetAccountByAdmin(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        // Removing the session makes the player unauthenticated at once, even if the save below
        // fails.
        AccountRecord removed = ACCOUNTS.remove(playerId);
        SESSIONS.remove(playerId);
        if (removed == null) {
            return false;
        }

        try {
            saveAccounts();
            return true;
        } catch (IOException e) {
            // On a failed save the record is put back so memory matches the unchanged file;
            // putIfAbsent keeps any record added in the meantime.
            ACCOUNTS.putIfAbsent(playerId, removed);
            LOGGER.error("Failed to save accounts after admin reset for {}", playerId, e);
            return false;
        }
    }

    public static boolean isAuthenticated(UUID playerId) {
        SessionState session = playerId == null ? null : SESSIONS.get(playerId);
        return session != null && session.authenticated;
    }

    public static boolean isAuthenticated(ServerPlayer player) {
        // Any non-null player counts as authenticated when authentication is not required, so
        // callers can use this as the single gate.
        return player != null && (!isAuthenticationRequired(player) || isAuthenticated(player.m_20148_()));
    }

    /**
     * A player with no session, or an authenticated one, never expires.
     */
    public static boolean isAuthenticationExpired(ServerPlayer player) {
        SessionState session = getSession(player);
        return session != null
            && !session.authenticated
            && System.currentTimeMillis() - session.joinedAtMs >= AUTH_TIMEOUT_MS;
    }

    public static long getRemainingLockMs(ServerPlayer player) {
        SessionState session = getSession(player);
        if (session == null) {
            return 0L;
        }
        // Clamped at zero, so an elapsed lock and an unlocked session (lockUntilMs 0) both give 0.
        return Math.max(0L, session.lockUntilMs - System.currentTimeMillis());
    }

    /**
     * The anchor moves to the player's current values only while each of the three m_20184_
     * components is below 0.001 in magnitude.
     */
    public static void updateAnchor(ServerPlayer player) {
        SessionState session = getSession(player);
        if (session != null
            && !session.authenticated
            && Math.abs(player.m_20184_().f_82479_) < 1.0E-3
            && Math.abs(player.m_20184_().f_82480_) < 1.0E-3
            && Math.abs(player.m_20184_().f_82481_) < 1.0E-3) {
            session.anchorX = player.m_20185_();
            session.anchorY = player.m_20186_();
            session.anchorZ = player.m_20189_();
            session.anchorYaw = player.m_146908_();
            session.anchorPitch = player.m_146909_();
        }
    }

    public static void freezeUnauthenticatedPlayer(ServerPlayer player) {
        SessionState session = getSession(player);
        if (session == null || session.authenticated) {
            return;
        }

        double dx = player.m_20185_() - session.anchorX;
        double dy = player.m_20186_() - session.anchorY;
        double dz = player.m_20189_() - session.anchorZ;
        // 0.0004 is 0.02 squared, so m_9774_ is called with the anchor only when the player is
        // more than 0.02 units from it; smaller drift is left alone.
        if (dx * dx + dy * dy + dz * dz > 0.0004D) {
            player.f_8906_.m_9774_(session.anchorX, session.anchorY, session.anchorZ, session.anchorYaw, session.anchorPitch);
        }

        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_19864_ = true;
    }

    public static AuthResult register(ServerPlayer player, String password, String confirmPassword) {
        if (player == null) {
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.player_only"));
        }

        if (!isAuthenticationRequired(player)) {
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.server_only"));
        }

        // Early check for a clear message; the putIfAbsent below is what settles two registrations
        // racing for the same UUID.
        if (isRegistered(player.m_20148_())) {
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.already_registered"));
        }

        // A null password fails here as a mismatch, before validatePassword sees it.
        if (password == null || !password.equals(confirmPassword)) {
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.password_mismatch"));
        }

        String validationError = validatePassword(password);
        if (validationError != null) {
            return AuthResult.fail(Component.m_237113_(validationError));
        }

        try {
            // The count is stored in the record so login rehashes with the same value.
            int iterations = PBKDF2_ITERATIONS;
            byte[] salt = randomBytes(SALT_BYTES);
            byte[] hash = hashPassword(password, salt, iterations);
            AccountRecord record = new AccountRecord(
                player.m_20148_(),
                player.m_36316_().getName(),
                encodeBase64(salt),
                encodeBase64(hash),
                iterations,
                Instant.now().toString(),
                Instant.now().toString()
            );

            AccountRecord previous = ACCOUNTS.putIfAbsent(player.m_20148_(), record);
            if (previous != null) {
                return AuthResult.fail(Component.m_237115_("classmod.auth.error.already_registered"));
            }

            // If the write fails, only this record is removed from memory and the error is
            // rethrown. The account then exists neither in memory nor on disk, and the outer catch
            // returns the internal error.
            try {
                saveAccounts();
            } catch (Exception e) {
                ACCOUNTS.remove(player.m_20148_(), record);
                throw e;
            }
            // Registration logs the player straight in: the session is marked authenticated, then
            // initializeAuthenticatedPlayer is called, the same as after a login.
            authenticateSession(player);
            PlayerJoinHandler.initializeAuthenticatedPlayer(player);
            LOGGER.info("Registered auth account for {}", player.m_36316_().getName());
            return AuthResult.success(Component.m_237115_("classmod.auth.register_success"));
        } catch (Exception e) {
            LOGGER.error("Failed to register account for {}", player.m_36316_().getName(), e);
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.internal"));
        }
    }

    public static AuthResult login(ServerPlayer player, String password) {
        if (player == null) {
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.player_only"));
        }

        if (!isAuthenticationRequired(player)) {
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.server_only"));
        }

        AccountRecord record = ACCOUNTS.get(player.m_20148_());
        if (record == null) {
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.not_registered"));
        }

        // Creates a session for a player who has none, such as one who joined while authentication
        // was not required, so the lock counters below have somewhere to live.
        SessionState session = SESSIONS.computeIfAbsent(player.m_20148_(), uuid -> new SessionState(
            System.currentTimeMillis(),
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            player.m_146908_(),
            player.m_146909_()
        ));

        long now = System.currentTimeMillis();
        long remainingLockMs = Math.max(0L, session.lockUntilMs - now);
        if (remainingLockMs > 0L) {
            // Seconds are rounded down but shown as at least 1, so 400 ms left reads as 1 and 2500
            // ms as 2.
            return AuthResult.fail(Component.m_237110_("classmod.auth.error.cooldown", Math.max(1L, remainingLockMs / 1000L)));
        }

        try {
            // Rehashes with the record's own salt and iteration count, so records created under a
            // different PBKDF2_ITERATIONS still verify.
            byte[] actualHash = hashPassword(password, decodeBase64(record.saltBase64), record.iterations);
            boolean matches = MessageDigest.isEqual(actualHash, decodeBase64(record.hashBase64));
            if (!matches) {
                // Attempts made during a lock return above before hashing, so they are never
                // counted.
                session.failedAttempts++;
                if (session.failedAttempts > FREE_ATTEMPTS) {
                    // Backoff past FREE_ATTEMPTS: failure 6 locks 30 s, failure 7 locks 60 s, 8
                    // locks 120 s and 9 locks 240 s. From failure 10 on it stays at 480 s, because
                    // the shift is capped at 4; MAX_LOCK_MS is 900000 ms.
                    long penalty = BASE_LOCK_MS << Math.min(4, session.failedAttempts - FREE_ATTEMPTS - 1);
                    session.lockUntilMs = System.currentTimeMillis() + Math.min(MAX_LOCK_MS, penalty);
                }

                return AuthResult.fail(Component.m_237115_("classmod.auth.error.invalid_password"));
            }

            // The counters are cleared before saving the new name and login time. If the save
            // fails, the catch reports the internal error and the session stays unauthenticated.
            session.failedAttempts = 0;
            session.lockUntilMs = 0L;
            record.lastLoginAt = Instant.now().toString();
            record.lastKnownName = player.m_36316_().getName();
            saveAccounts();
            authenticateSession(player);
            PlayerJoinHandler.initializeAuthenticatedPlayer(player);
            return AuthResult.success(Component.m_237115_("classmod.auth.login_success"));
        } catch (Exception e) {
            LOGGER.error("Failed to verify password for {}", player.m_36316_().getName(), e);
            return AuthResult.fail(Component.m_237115_("classmod.auth.error.internal"));
        }
    }

    /**
     * Shared by register and login. It creates the session if none exists, so the flag always
     * lands in SESSIONS, and it clears the lock counters.
     */
    private static void authenticateSession(ServerPlayer player) {
        SessionState session = SESSIONS.computeIfAbsent(player.m_20148_(), uuid -> new SessionState(
            System.currentTimeMillis(),
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            player.m_146908_(),
            player.m_146909_()
        ));
        session.authenticated = true;
        session.failedAttempts = 0;
        session.lockUntilMs = 0L;
    }

    private static SessionState getSession(ServerPlayer player) {
        return player == null ? null : SESSIONS.get(player.m_20148_());
    }

    /**
     * Returns resolved text rather than a Component, which register wraps again with m_237113_.
     * Null means the length is within 10 to 128 chars.
     */
    private static String validatePassword(String password) {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            return Component.m_237110_("classmod.auth.error.password_too_short", MIN_PASSWORD_LENGTH).getString();
        }
        if (password.length() > MAX_PASSWORD_LENGTH) {
            return Component.m_237110_("classmod.auth.error.password_too_long", MAX_PASSWORD_LENGTH).getString();
        }
        return null;
    }

    private static byte[] hashPassword(String password, byte[] salt, int iterations) throws GeneralSecurityException {
        if (pepper.length == 0) {
            throw new GeneralSecurityException("Pepper is not initialized");
        }

        // The Base64 pepper is appended after a colon. The same password and salt therefore hash
        // differently under another pepper, and replacing auth_pepper.bin makes every stored hash
        // fail to match.
        char[] chars = (password + ":" + encodeBase64(pepper)).toCharArray();
        try {
            // HASH_BYTES * 8 requests a 256-bit key, which becomes the 32-byte hash stored in the
            // record.
            PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, HASH_BYTES * 8);
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                return factory.generateSecret(spec).getEncoded();
            } finally {
                // The spec's copy and the local char array are both wiped in finally blocks,
                // whether hashing succeeds or throws.
                spec.clearPassword();
            }
        } finally {
            Arrays.fill(chars, '\0');
        }
    }

    private static byte[] randomBytes(int length) {
        byte[] out = new byte[length];
        SECURE_RANDOM.nextBytes(out);
        return out;
    }

    private static void loadAccounts() throws IOException {
        // Cleared first so that calling initialize again does not keep stale accounts.
        ACCOUNTS.clear();

        if (!Files.exists(accountsFile)) {
            // A missing file is created at once, holding an empty accounts object.
            saveAccounts();
            return;
        }

        try (Reader reader = Files.newBufferedReader(accountsFile, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A root without an accounts key loads as zero accounts.
            JsonObject accounts = root.has("accounts") ? root.getAsJsonObject("accounts") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : accounts.entrySet()) {
                // Each entry is parsed on its own. A key that is not a UUID, or a value that is
                // not an object, is logged and skipped. Missing fields fall back to an empty
                // string, or to PBKDF2_ITERATIONS for iterations.
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    ACCOUNTS.put(uuid, new AccountRecord(
                        uuid,
                        stringOrDefault(obj, "lastKnownName"),
                        stringOrDefault(obj, "salt"),
                        stringOrDefault(obj, "hash"),
                        intOrDefault(obj, "iterations", PBKDF2_ITERATIONS),
                        stringOrDefault(obj, "createdAt"),
                        stringOrDefault(obj, "lastLoginAt")
                    ));
                } catch (Exception e) {
                    LOGGER.warn("Skipping invalid auth record {}", entry.getKey(), e);
                }
            }
        }
    }

    /**
     * Serializes the whole map on every call; the file has no partial updates.
     */
    private static void saveAccounts() throws IOException {
        if (accountsFile == null) {
            throw new IOException("Auth manager is not initialized");
        }

        JsonObject root = new JsonObject();
        JsonObject accounts = new JsonObject();
        for (AccountRecord record : ACCOUNTS.values()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("lastKnownName", record.lastKnownName);
            obj.addProperty("salt", record.saltBase64);
            obj.addProperty("hash", record.hashBase64);
            obj.addProperty("iterations", record.iterations);
            obj.addProperty("createdAt", record.createdAt);
            obj.addProperty("lastLoginAt", record.lastLoginAt);
            accounts.add(record.uuid.toString(), obj);
        }
        root.add("accounts", accounts);

        // Writing to a sibling .tmp file first means the target is swapped in a single move, and a
        // failed write leaves the old file intact.
        Path temporaryFile = accountsFile.resolveSibling(accountsFile.getFileName().toString() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temporaryFile, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        }
        try {
            Files.move(temporaryFile, accountsFile, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporaryFile, accountsFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static byte[] loadOrCreatePepper() throws IOException {
        // An existing file is used as it is; a new one gets PEPPER_BYTES random bytes.
        if (Files.exists(pepperFile)) {
            return Files.readAllBytes(pepperFile);
        }

        byte[] value = randomBytes(PEPPER_BYTES);
        Files.write(pepperFile, value);
        return value;
    }

    private static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] decodeBase64(String value) {
        return Base64.getDecoder().decode(value);
    }

    private static String stringOrDefault(JsonObject obj, String key) {
        return obj.has(key) ? obj.get(key).getAsString() : "";
    }

    private static int intOrDefault(JsonObject obj, String key, int fallback) {
        return obj.has(key) ? obj.get(key).getAsInt() : fallback;
    }

    /**
     * Mirrors one JSON entry. Only lastKnownName and lastLoginAt change after creation, both on a
     * successful login, and null strings are stored as empty ones.
     */
    private static final class AccountRecord {
        private final UUID uuid;
        private String lastKnownName;
        private final String saltBase64;
        private final String hashBase64;
        private final int iterations;
        private final String createdAt;
        private String lastLoginAt;

        private AccountRecord(
            UUID uuid,
            String lastKnownName,
            String saltBase64,
            String hashBase64,
            int iterations,
            String createdAt,
            String lastLoginAt
        ) {
            this.uuid = uuid;
            this.lastKnownName = lastKnownName == null ? "" : lastKnownName;
            this.saltBase64 = saltBase64;
            this.hashBase64 = hashBase64;
            this.iterations = iterations;
            this.createdAt = createdAt == null ? "" : createdAt;
            this.lastLoginAt = lastLoginAt == null ? "" : lastLoginAt;
        }
    }

    /**
     * Per-player state kept only in memory. joinedAtMs is fixed at creation, while the anchor is
     * moved by updateAnchor and read by freezeUnauthenticatedPlayer.
     */
    private static final class SessionState {
        private final long joinedAtMs;
        private boolean authenticated;
        private int failedAttempts;
        private long lockUntilMs;
        private double anchorX;
        private double anchorY;
        private double anchorZ;
        private float anchorYaw;
        private float anchorPitch;

        private SessionState(long joinedAtMs, double anchorX, double anchorY, double anchorZ, float anchorYaw, float anchorPitch) {
            this.joinedAtMs = joinedAtMs;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
            this.anchorYaw = anchorYaw;
            this.anchorPitch = anchorPitch;
        }
    }

    /**
     * Carries the outcome and the message to show the player; success and fail only set the flag.
     */
    public record AuthResult(boolean success, Component message) {
        public static AuthResult success(Component message) {
            return new AuthResult(true, message);
        }

        public static AuthResult fail(Component message) {
            return new AuthResult(false, message);
        }
    }
}
