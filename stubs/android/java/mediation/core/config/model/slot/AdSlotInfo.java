// Stand-in for the GroMore ad SDK's ad-slot model (not served by any registry): only the render
// type that app.timeout.FileUtils.adRenderTypeName reads (1 = template, 2 = self-rendered, 0 = unset).
package mediation.core.config.model.slot;

public class AdSlotInfo {
    public int renderType;

    public int getRenderType() {
        return renderType;
    }
}
