// Stand-in for a dedicated Minecraft server and the NeoForge loader: loads a @Mod class, ticks, runs console commands.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path directory;
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path directory, String modClassName) throws ReflectiveOperationException {
        this.directory = directory;
        final Class<?> modClass = Class.forName(modClassName);
        final ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), directory.resolve("config"));
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(BusBuilder.builder().build(), container);
        // Posted once at construction, so only listeners added in the mod's constructor register
        // commands, while NeoForge posts it whenever the server builds its commands.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    // args[0] names the @Mod class; commands run on the tick thread.
    public static void main(String[] args) throws Exception {
        final MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath(), args[0]);
        final CommandSourceStack console = new CommandSourceStack(server, 4);
        final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)), 0, 50, TimeUnit.MILLISECONDS);
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null && !line.matches("/?stop"); ) {
            final String command = line.replaceFirst("^/", "");
            ticker.execute(() -> {
                try {
                    server.dispatcher.execute(command, console);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            });
        }
        ticker.execute(() -> System.exit(0));
    }

    public Path getServerDirectory() {
        return directory;
    }

    public Path getWorldPath(LevelResource resource) {
        // Ignores the resource and the level name and gives directory/world, which Minecraft
        // returns only for ROOT with the default world name.
        return directory.resolve("world");
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
