/*
 * Writes namespaced start tags: startElement finds a prefix for the URI in the scope held by
 * context, or binds the URI to the default prefix in a new chained scope when none is found. It
 * hands the tag name to writeStartElement, then declares the newly added bindings through
 * writeAttribute. Subclasses do the output.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public abstract class AbstractXmlWriter extends Writer
{
	/**
	 * Current namespace scope, starting at Namespace.ROOT; startElement only reads its item.
	 */
	public TreeNode context = new TreeNode(null, Namespace.ROOT, null);
	
	public final void startElement(Namespace ns, String namespace, String name) throws IOException
    {      
		if (ns == null)
		{
			ns = context.item;
		}
		
        if (namespace == null)
        {
            namespace = "";
        }
                
		String prefix;
        // E.g. "jabber:iq:auth", unknown in the scope, gives a new scope and tag "query" and,
        // below, xmlns="jabber:iq:auth" when the parent binds no default to it.
        if ((prefix = ns.getPrefix(namespace)) == null)
        {
        	ns = new Namespace(ns, "", namespace);
        	prefix = "";
        }
        String tagName = (prefix.length() == 0) ? name : prefix + ':' + name;

        Namespace currentParentNs = context.item;
        writeStartElement(ns, tagName);
        
        if (ns != currentParentNs)
        {
        	// declare the namespaces added since the parent context
        	Namespace current = ns;
        	while (true)
        	{
    			prefix = current.prefix;
    			String uri = current.uri;
    			
    			// Declares only bindings not shadowed lower in the chain and different from the
    			// parent scope, and none at all for an element in the empty namespace.
    			if (ns.getNamespace(prefix).equals(uri) &&
    					!uri.equals(currentParentNs.getNamespace(prefix))&&
    					!namespace.equals(""))
    			{
    	            String attrName = (prefix.equals("")) ? 
    	            		"xmlns"  :("xmlns:" + prefix) ;
    	            writeAttribute(attrName, uri);
    			}				

    			if ((current = current.parent) != null && current != currentParentNs)
    			{
    				continue;
    			}
    			
    			return;
        	}
        }
    }

    /**
     * Write a start tag with specified name in the given namespace.
     */
   
    public final void startNamespacedElement(String namespace, String name) throws IOException
    {
        startElement(null, namespace, name);
    }

    /**
     * Write a start tag with specified name and an empty namespace.
     */
    public final void startLocalElement(String name) throws IOException
    {
        startElement(null, "", name);
    }

    public abstract void writeStartElement(Namespace ns, String tagName) throws IOException;

    public abstract void writeAttribute(String name, String value) throws IOException;
}
