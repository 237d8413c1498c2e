// Stand-in for Fabric API's LevelRenderEvents: each frame, before the gizmos are drawn.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public class LevelRenderEvents {
    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>(listeners -> context -> listeners.forEach(l -> l.beforeGizmos(context)));

    public interface BeforeGizmos {
        void beforeGizmos(LevelRenderContext context);
    }
}
