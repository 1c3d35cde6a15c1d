package unnamed;

/**
 * Renderer's camera: the registry the border painters of new widgets come from
 * (Renderer.applyCamera); null gives none.
 */
public final class CameraState {
	public ObjectRegistry2 registry;
}
