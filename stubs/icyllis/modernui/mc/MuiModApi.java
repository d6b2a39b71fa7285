// Stand-in for Modern UI's mod API: the game's device beneath any validation layer.
package icyllis.modernui.mc;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice;

public final class MuiModApi {
    private static final MuiModApi INSTANCE = new MuiModApi();

    public static MuiModApi get() { return INSTANCE; }

    public GpuDevice getRealGpuDevice() {
        GpuDevice device = RenderSystem.getDevice();
        return device instanceof ValidationGpuDevice validation ? validation.getRealDevice() : device;
    }
}
