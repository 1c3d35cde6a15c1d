package unnamed;

/**
 * The layers of a Layout (an attachment such as a worn item) that a LayerTable puts into the
 * slots of a host Layout with the same layer set: target i goes to the host slot of layer id
 * layerIds[i] when the host's layerSet is layerSets[i].
 */
public final class LayerGroup {
	/** The source Layout's resource name, released through Resources when the table goes. */
	public String name;
	public String[] layerSets;
	public int[] layerIds;
	public Layer[] targets;

	public LayerGroup(Layout source) {
		this.name = source.resource;
		int count = source.layerCount;
		this.layerSets = new String[count];
		this.layerIds = new int[count];
		this.targets = new Layer[count];
		for (int i = 0; i < count; i++) {
			// Every entry takes the source's single layer set. Slot i maps to the id of layer i,
			// so a layout with no layers gives empty arrays.
			this.layerSets[i] = source.layerSet;
			this.layerIds[i] = source.layerId(i);
			this.targets[i] = new Layer(source, i);
		}
	}
}
