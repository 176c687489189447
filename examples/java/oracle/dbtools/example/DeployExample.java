package oracle.dbtools.example;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.cmdline.ExportToolRunModeCL;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.DBURLUtil;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.export.service.ExportAPI;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * The deploy sub-command of {@link DataToolsExample}: builds a cart zip of the tables and their data, and deploys it
 * into the target schema of the same connection through DBMS_CLOUD. The bucket is the system property
 * <code>bucket</code> (an object storage URL), the credential <code>credential</code>.
 */
class DeployExample {

	static void run(String connName, String[] args) throws Exception {
		Connection conn = ConnectionResolver.getConnection(connName);
		List<BasicDBObject> tables = new ArrayList<>();
		for (int i = 2; i < args.length; i++) {
			String[] name = args[i].toUpperCase().split("\\.");
			BasicDBObject dbo = new BasicDBObject(DBURLUtil.getURL("sqldev.nav", connName, null, name[0], "TABLE", name[1]));
			dbo.setConnection(conn);
			tables.add(dbo);
		}
		// The deploy wizard's preferences: constraints, ref constraints and triggers as its DDL format says
		DDLFormat ddlFormat = new DDLFormat(DDLFormat.DEPLOY);
		ddlFormat.setSchema(false); // the scripts run in the target schema
		DDLTypes ddlTypes = new DDLTypes();
		ddlTypes.setConstraint(ddlFormat.getConstraint());
		ddlTypes.setRefConstraint(ddlFormat.getRefConstraint());
		ddlTypes.setTrigger(ddlFormat.getTrigger());
		ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
		dataFormat.setFormat(BaseDataFormat.CSV);
		dataFormat.initConfigFormatOptions();
		dataFormat.isExportEnabled(true);
		ExtractListModel listModel = new ExtractListModel(tables);
		listModel.setDDLFormat(ddlFormat);
		listModel.setDDLTypes(ddlTypes);
		listModel.setDataFormat(dataFormat);

		ExportParms parms = new ExportParms();
		IToolRunMode runMode = new ExportToolRunModeCL();
		runMode.setEncoding("UTF-8");
		runMode.setToolLogger(new ToolLogger(System.out));
		runMode.setParms(parms);
		parms.setToolRunMode(runMode);
		parms.setServiceType(ExportServiceType.DEPLOY_CLOUD_WALLET);
		parms.setName(new java.io.File(args[0]).getName());
		parms.setListModel(listModel);
		parms.setDDLFormat(ddlFormat);
		parms.setDataFormat(dataFormat);
		TargetFormat targetFormat = new TargetFormat(6, 1);
		targetFormat.setSaveAs(args[0]);
		parms.setTargetFormat(targetFormat);
		parms.setDestConnName(connName);
		parms.setDestSchema(args[1].toUpperCase());
		parms.setCloudStgLocation(System.getProperty("bucket", "https://objectstorage.local/n/example/b/deploy/o/"));
		parms.setCredential(System.getProperty("credential", "OBJ_STORE_CRED"));

		ExitCode exitCode = new ExportAPI(parms, runMode).run();
		System.out.println(exitCode + (exitCode.getMessage() == null || exitCode.getMessage().isEmpty() ? "" : " " + exitCode.getMessage()));
	}
}
