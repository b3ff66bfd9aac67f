// Stands in for the Velocity proxy, which can't be had here: loads a plugin and runs commands typed on its console.
package standin;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ConnectionRequestBuilder;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class StandInProxy implements ProxyServer, CommandManager {

    private final PrintStream out;
    private final Map<String, RegisteredServer> servers = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, SimpleCommand> commands = new HashMap<>();

    // The console holds every permission.
    private final CommandSource console = new CommandSource() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(Component message) {
            print("console", message);
        }
    };

    public StandInProxy(PrintStream out, String... serverNames) {
        this.out = out;
        for (String name : serverNames) {
            ServerInfo info = () -> name;
            servers.put(name, () -> info);
        }
    }

    public static void main(String[] args) throws Exception {
        Class<?> pluginClass = Class.forName(args[0]);
        StandInProxy proxy = new StandInProxy(System.out, Arrays.copyOfRange(args, 1, args.length));
        proxy.load(pluginClass, Path.of("plugins", pluginClass.getAnnotation(Plugin.class).id()));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) proxy.console(in.nextLine());
    }

    // Creates the plugin through Guice as the proxy does, then fires ProxyInitializeEvent at it.
    public void load(Class<?> pluginClass, Path dataDirectory) throws Exception {
        // Only ProxyServer and the data directory are bound, while Velocity also injects its
        // logger, plugin container and managers. Afterwards only public Subscribe methods taking
        // exactly one ProxyInitializeEvent are called, and no other event ever fires.
        Object plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
        }).getInstance(pluginClass);
        for (Method method : pluginClass.getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && List.of(method.getParameterTypes()).equals(List.of(ProxyInitializeEvent.class))) {
                method.invoke(plugin, new ProxyInitializeEvent());
            }
        }
    }

    // "join <player> <server>" lets a player in, "as <player> <command> [args...]" runs a command as
    // that player, and any other line is a command run by the console.
    public void console(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].isEmpty()) return;
        if (words[0].equals("join") && words.length == 3 && servers.containsKey(words[2])) {
            players.put(words[1].toLowerCase(), new StandInPlayer(words[1], servers.get(words[2])));
        } else if (words[0].equals("as") && words.length > 2) {
            Optional<Player> player = getPlayer(words[1]);
            if (player.isEmpty()) out.println("Unknown player: " + words[1]);
            else run(player.get(), Arrays.copyOfRange(words, 2, words.length));
        } else {
            run(console, words);
        }
    }

    private void run(CommandSource source, String[] words) {
        SimpleCommand command = commands.get(words[0]);
        if (command == null) out.println("Unknown command: " + words[0]);
        else command.execute(new SimpleCommand.Invocation(source, Arrays.copyOfRange(words, 1, words.length)));
    }

    private void print(String name, Component message) {
        out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(players.get(username.toLowerCase()));
    }

    @Override
    public Optional<RegisteredServer> getServer(String name) {
        return Optional.ofNullable(servers.get(name));
    }

    @Override
    public Collection<Player> getAllPlayers() {
        // Returns the live values of the map, so players who join later appear in it, unlike
        // Velocity, which returns a copy.
        return players.values();
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        // The builder carries only this one alias; Velocity's also takes more aliases and the
        // owning plugin.
        return () -> new CommandMeta(alias);
    }

    @Override
    public void register(CommandMeta meta, SimpleCommand command) {
        commands.put(meta.alias(), command);
    }

    // Holds no permission. A connection completes at once and fails when the player is already there.
    private class StandInPlayer implements Player {
        private final String name;
        private RegisteredServer current;

        StandInPlayer(String name, RegisteredServer current) {
            this.name = name;
            this.current = current;
        }

        @Override
        public String getUsername() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            return false;
        }

        @Override
        public void sendMessage(Component message) {
            print(name, message);
        }

        @Override
        public ConnectionRequestBuilder createConnectionRequest(RegisteredServer server) {
            return () -> {
                boolean moved = current != server;
                current = server;
                return CompletableFuture.completedFuture(() -> moved);
            };
        }
    }
}
