// Stand-in for the mod launcher's mixin service bootstrap (not NeoForge's real launcher).
package launcher;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class AgentServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "AgentLauncher";
    }

    @Override
    public String getServiceClassName() {
        return AgentMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
