package oracle.dbtools.raptor.format;

/**
 * The options a data format offers, and the config keys their defaults are stored under.
 */
public interface IFormatOptions {

    boolean isHeaderOptionSupported();

    String getHeaderConfigKey();

    boolean isDelimiterSupported();

    boolean isDelimiterConfigurable();

    String getDefaultDelimiter();

    String getDelimiterConfigKey();

    boolean isEnclosuresSupported();

    String getEnclosuresConfigKey();

    String getEnclosureLeftConfigKey();

    String getEnclosureRightConfigKey();

    String getEnclosureRightDoubleConfigKey();

    boolean isLineTerminatorSupported();

    String getLineTerminatorConfigKey();
}
