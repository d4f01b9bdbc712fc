/*
 * Base for outgoing stanzas, each giving its XML and type code.
 */
package unnamed;

public abstract class Stanza implements Response {
  public abstract String toXml();

  public abstract int getType();
}
