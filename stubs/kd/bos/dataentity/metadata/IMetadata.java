// Stand-in for the Kingdee Cosmic platform (metadata): base of metadata items.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
