package oracle.dbtools.example;

import java.sql.Connection;
import java.util.Arrays;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.standin.StandInDatabase;

/**
 * The IDE's part in calling the data tools' API, on the stand-in database as user DEMO (system property <code>user</code>):
 * <pre>
 * config  &lt;schema.table&gt; &lt;file.csv&gt; &lt;file.sdimp&gt;
 * export  quick &lt;file&gt; &lt;schema.object&gt;...
 * export  full &lt;target&gt; [--format csv|delimited|insert|loader] [--save-as file|separate|zip] &lt;schema.table&gt;...
 * import  &lt;object url&gt; &lt;schema.table&gt; [new|existing] [copy|external] [worksheet] [test]
 * deploy  &lt;zip&gt; &lt;target schema&gt; &lt;schema.table&gt;...
 * </pre>
 */
public class DataToolsExample {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("sub-commands: config, export, import, deploy");
			return;
		}
		// Upper-cased so -Duser=demo and the default both give DEMO, the name the connection is
		// registered under.
		String user = System.getProperty("user", "DEMO").toUpperCase();
		try (Connection conn = StandInDatabase.connect(user)) {
			// Registered before dispatch: the sub-commands look the connection up by this name, as
			// ImportExample does.
			ConnectionResolver.register(user, conn, "Oracle", null);
			// Drops the sub-command; empty when nothing follows it.
			String[] rest = Arrays.copyOfRange(args, 1, args.length);
			switch (args[0]) {
			case "config":
				ConfigExample.run(user, rest);
				break;
			case "export":
				ExportExample.run(user, rest);
				break;
			case "import":
				ImportExample.run(user, rest);
				break;
			case "deploy":
				DeployExample.run(user, rest);
				break;
			default:
				System.out.println("unknown sub-command " + args[0]);
			}
		}
	}
}
