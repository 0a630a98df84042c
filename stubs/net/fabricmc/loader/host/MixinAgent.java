// Stand-in for Fabric Loader's part (mixin application): a java agent that boots Mixin with the configs
// that fabric.mod.json lists and hands every game and mod class to Mixin's transformer as it loads.
package net.fabricmc.loader.host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinEnvironment.setCompatibilityLevel(MixinEnvironment.CompatibilityLevel.JAVA_17);
        MixinBootstrap.init();
        addMixinConfigs();

        // Without the phase change nothing is applied.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                    ProtectionDomain protectionDomain, byte[] bytes) {
                if (className == null
                        || !(className.startsWith("net/minecraft/") || className.startsWith("com/oblavio/"))) {
                    return null;
                }
                try {
                    String name = className.replace('/', '.');
                    return HostMixinService.transformer().transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    // The JVM drops whatever a ClassFileTransformer throws.
                    System.err.println("Mixin failed to transform " + className);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    /** The mod's fabric.mod.json, from the class path. */
    static JsonObject modJson() throws Exception {
        try (Reader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Adds every config that fabric.mod.json lists under "mixins". */
    private static void addMixinConfigs() throws Exception {
        for (JsonElement config : modJson().getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
    }
}
