/*
 * Velocity proxy plugin that moves players between backend servers. On proxy start it copies the
 * bundled config and language YAML files into the data directory if they are missing. It then
 * loads the chosen language file and registers the send and sendall commands. Both commands check
 * a permission, validate their arguments and look up players and servers through the ProxyServer.
 * They then ask Velocity to connect asynchronously, with every reply built by getMessage from the
 * shared messagesConfig, which must be loaded before any command runs.
 */
package com.garbevia.tartansend;

import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

@Plugin(
        id = "tartansend",
        name = "GarbeviaSend",
        version = "1.0.0",
        description = "Custom plugin to send players across servers on Velocity",
        authors = {"PluginAuthor"}
)
public class GarbeviaSend {

    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    // Read only for the language key during loading.
    private CommentedConfigurationNode mainConfig;
    // Stays null until a language file loads; getMessage dereferences it without a check, which is
    // why commands are registered only when it is set.
    private CommentedConfigurationNode messagesConfig;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    // Velocity injects these dependencies for us
    @Inject
    public GarbeviaSend(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        loadConfigurations();
        // Without messages the commands could not reply, so they are not registered.
        if (messagesConfig == null) return;

        // Register commands using Velocity's CommandManager
        CommandManager commandManager = server.getCommandManager();
        commandManager.register(commandManager.metaBuilder("send").build(), new SendCommand());
        commandManager.register(commandManager.metaBuilder("sendall").build(), new SendAllCommand());

        logger.info("GarbeviaSend enabled successfully on Velocity!");
    }

    // Any failure here is only logged. The config fields keep whatever they held, so messagesConfig
    // stays null when no language file could be loaded.
    private void loadConfigurations() {
        try {
            if (Files.notExists(dataDirectory)) Files.createDirectories(dataDirectory);

            // Load main config
            Path configFile = dataDirectory.resolve("config.yml");
            // The bundled copy is written only when the file is absent, so a user's edited config
            // survives restarts.
            saveResourceIfNotExists("config.yml", configFile);

            YamlConfigurationLoader configLoader = YamlConfigurationLoader.builder().path(configFile).build();
            mainConfig = configLoader.load();
            // A missing language key yields "en"; for example "it" resolves to
            // languages/messages_it.yml below.
            String lang = mainConfig.node("language").getString("en");

            // Setup languages folder and copy defaults
            Path languagesDir = dataDirectory.resolve("languages");
            if (Files.notExists(languagesDir)) Files.createDirectories(languagesDir);

            // Both bundled languages are copied on each start if absent, so a deleted default file
            // is restored.
            saveResourceIfNotExists("languages/messages_en.yml", languagesDir.resolve("messages_en.yml"));
            saveResourceIfNotExists("languages/messages_it.yml", languagesDir.resolve("messages_it.yml"));

            // Load specific language (with fallback)
            Path langFile = languagesDir.resolve("messages_" + lang + ".yml");
            // Any language code without a matching file falls back to English instead of failing.
            if (Files.notExists(langFile)) {
                logger.warning("Language file 'messages_" + lang + ".yml' not found! Falling back to English ('messages_en.yml').");
                langFile = languagesDir.resolve("messages_en.yml");
            }

            YamlConfigurationLoader langLoader = YamlConfigurationLoader.builder().path(langFile).build();
            messagesConfig = langLoader.load();
        } catch (Exception e) {
            logger.severe("Error loading configuration or language files: " + e.getMessage());
        }
    }

    // Copies a classpath resource to disk only when the target is absent. It does nothing if the
    // resource is not in the jar. Errors are logged and swallowed, so loadConfigurations keeps
    // going and any problem surfaces when the loader reads the file.
    private void saveResourceIfNotExists(String resourcePath, Path targetPath) {
        try {
            if (Files.notExists(targetPath)) {
                try (InputStream in = getClass().getResourceAsStream("/" + resourcePath)) {
                    if (in != null) Files.copy(in, targetPath);
                }
            }
        } catch (Exception e) {
            logger.severe("Failed to save resource " + resourcePath + ": " + e.getMessage());
        }
    }

    // Builds a reply by prepending the configured prefix and applying placeholder pairs as literal
    // text replacements before MiniMessage parsing. Missing keys read as empty strings, so an
    // absent message still shows the prefix. Example: prefix "[S] ", message "Sending you to
    // {server}", pair ("{server}", "lobby") gives "[S] Sending you to lobby".
    private Component getMessage(String path, String... replacements) {
        String prefix = messagesConfig.node("prefix").getString("");
        String rawMessage = messagesConfig.node(path).getString("");

        String fullMessage = prefix + rawMessage;

        // Arguments are read as key/value pairs; a trailing key without a value is ignored.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                fullMessage = fullMessage.replace(replacements[i], replacements[i + 1]);
            }
        }

        return miniMessage.deserialize(fullMessage);
    }

    private class SendCommand implements SimpleCommand {
        @Override
        public void execute(Invocation invocation) {
            CommandSource source = invocation.source();
            String[] args = invocation.arguments();

            // Permission is checked before argument count, so unauthorised users never see usage
            // text.
            if (!source.hasPermission("tartansend.admin")) {
                source.sendMessage(getMessage("no-permission"));
                return;
            }
            if (args.length < 2) {
                source.sendMessage(getMessage("usage-send"));
                return;
            }

            // Both lookups must succeed before any connection is attempted, and each failure has
            // its own message.
            Optional<Player> targetPlayer = server.getPlayer(args[0]);
            if (targetPlayer.isEmpty()) {
                source.sendMessage(getMessage("player-not-found"));
                return;
            }

            Optional<RegisteredServer> targetServer = server.getServer(args[1]);
            if (targetServer.isEmpty()) {
                source.sendMessage(getMessage("server-not-found"));
                return;
            }

            Player player = targetPlayer.get();
            RegisteredServer target = targetServer.get();

            // connect() completes later, so these replies arrive after execute has returned. Every
            // unsuccessful result is reported as already-connected, whatever the actual reason.
            player.createConnectionRequest(target).connect().thenAccept(result -> {
                if (result.isSuccessful()) {
                    source.sendMessage(getMessage("sending-player", "{player}", player.getUsername(), "{server}", target.getServerInfo().getName()));
                    player.sendMessage(getMessage("sending-you", "{server}", target.getServerInfo().getName()));
                } else {
                    source.sendMessage(getMessage("already-connected"));
                }
            });
        }
    }

    private class SendAllCommand implements SimpleCommand {
        @Override
        public void execute(Invocation invocation) {
            CommandSource source = invocation.source();
            String[] args = invocation.arguments();

            if (!source.hasPermission("tartansend.admin")) {
                source.sendMessage(getMessage("no-permission"));
                return;
            }
            if (args.length < 1) {
                source.sendMessage(getMessage("usage-sendall"));
                return;
            }

            Optional<RegisteredServer> targetServer = server.getServer(args[0]);
            if (targetServer.isEmpty()) {
                source.sendMessage(getMessage("server-not-found"));
                return;
            }

            RegisteredServer target = targetServer.get();

            // One independent request per online player, including players already on the target.
            // A failure for one player is silent and does not affect the others.
            for (Player player : server.getAllPlayers()) {
                player.createConnectionRequest(target).connect().thenAccept(result -> {
                    if (result.isSuccessful()) {
                        player.sendMessage(getMessage("sending-you", "{server}", target.getServerInfo().getName()));
                    }
                });
            }

            // Sent right away, before any of the connection futures complete, so it confirms that
            // requests were issued, not that they succeeded.
            source.sendMessage(getMessage("sending-all", "{server}", target.getServerInfo().getName()));
        }
    }
}
