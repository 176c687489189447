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

	/** CS [bucket url]: store the location in "cloud.storage" ("cloud_url"), then show the settings */
	public static void handle(ScriptRunnerContext ctx, String url) {
		if (url != null) {
			try {
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("cloud_url", new CloudStorageUrl(url));
				ctx.putProperty("cloud.storage", props);
			} catch (Exception e) {
				ctx.write(MessageFormat.format(Messages.getString("CS_INVALID_CS"), e.getLocalizedMessage()) + NL);
				return;
			}
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> props = (Map<String, Object>) ctx.getProperty("cloud.storage");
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
		String profile = (String) ctx.getProperty("oci.profile.name");
		if (profile != null) {
			ctx.write(MessageFormat.format(Messages.getString("CS_PROFILE"), profile) + NL);
		}
	}
}
