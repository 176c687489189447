// Stand-in for the SQL command line host (SQLcl): the CS command, which sets the cloud storage location.
package oracle.dbtools.commands;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;

public class CloudStorageCommand {

	private static final String NL = "\n";

	/** CS &lt;bucket url&gt;: store the location in "cloud.storage" ("cloud_url"), then show the settings */
	public static void handle(ScriptRunnerContext ctx, String url) {
		Map<String, Object> props = new HashMap<String, Object>();
		try {
			props.put("cloud_url", new CloudStorageUrl(url));
		} catch (Exception e) {
			ctx.write(MessageFormat.format(Messages.getString("CS_INVALID_CS"), e.getLocalizedMessage()) + NL);
			return;
		}
		ctx.putProperty("cloud.storage", props);
		showParms(ctx, props);
	}

	/** Print the cloud storage settings; csProps may be null */
	public static void showParms(ScriptRunnerContext ctx, Map<String, Object> csProps) {
		Object url = csProps != null ? csProps.get("cloud_url") : null;
		if (url == null) {
			ctx.write(Messages.getString("CS_NOT_SET") + NL);
			return;
		}
		ctx.write(MessageFormat.format(Messages.getString("CS_LOCATION"), ((CloudStorageUrl) url).getFinalUrl()) + NL);
	}
}
