package oracle.dbtools.export.service;

import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.format.ResultsFormatter;

/**
 * Hook of a host application (the IDE) into the export, for options of its own formatters.
 * Null from the command line.
 */
public interface IExportServiceAddendum {

    /**
     * @return null when the options are valid, else the message to show
     */
    String validateOptions(ResultsFormatter formatter, Object pdfOptions);

    void initDataExport(ExtractObject eo, ResultsFormatter formatter, ExportParms parms);
}
