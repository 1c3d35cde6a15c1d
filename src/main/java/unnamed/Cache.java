package unnamed;

/** A keyed store (OrderedMap) whose ObjectLists keep its order. */
public interface Cache {
}
