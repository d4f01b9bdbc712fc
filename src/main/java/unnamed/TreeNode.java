/*
 * Holds a parent link, a Namespace item and a label, all public and mutable.
 */
package unnamed;

public final class TreeNode {
    public TreeNode parent;
    public Namespace item;
    public String label;
    
    public TreeNode(TreeNode parent, Namespace ns, String label) {
        this.parent = parent;
        this.item = ns;
        this.label = label;
    }
}
