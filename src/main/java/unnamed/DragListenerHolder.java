package unnamed;

/** Playhead drag support of the cutter's seek bar: holds the controller and the player. */
public class DragListenerHolder implements OnPlayerDragListener {
    public final Object controller;
    public final Object player;

    public DragListenerHolder(Object controller, Object player) {
        this.controller = controller;
        this.player = player;
    }
}
