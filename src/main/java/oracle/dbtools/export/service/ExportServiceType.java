package oracle.dbtools.export.service;

/**
 * The export services {@link ExportAPI} runs.
 */
public enum ExportServiceType {
    /** Full export of a list model to a target (XSFull): UNLOAD and the export wizard */
    STANDARD,
    /** DDL of a list of objects (XSQuick) */
    QUICK,
    /** Cart zip (XSCart) */
    CART,
    /** Cart zip deployed to a cloud database (XSDeployCloudWallet) */
    DEPLOY_CLOUD_WALLET
}
