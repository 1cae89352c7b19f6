package unnamed;

/**
 * A common interface for parser elements that can be built.
 */
public interface ElementBuilder {

    /**
     * Builds a result from the given element.
     * 
     * @return the built result.
     */
    DownloadResult build(XmlElement base);

}
