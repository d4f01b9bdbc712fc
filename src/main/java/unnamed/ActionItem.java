package unnamed;

/**
 * Called by ItemList when the selected item is activated.
 */
public interface ActionItem {
  /**
   * Runs the action of the item chosen in the list.
   */
  void onSelected();
}
