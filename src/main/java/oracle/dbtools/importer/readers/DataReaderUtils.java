/*
 * Builds names stamped with the current time and compares two database object references.
 */
package oracle.dbtools.importer.readers;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.dbtools.common.utils.BasicDBObject;

public class DataReaderUtils
{
	public static String getTempName(String prefix)
	{
		// The result is the prefix, an underscore, then a 16-character stamp: two-digit year,
		// month, day, underscore, and time down to milliseconds.
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd_HHmmssSSS"); //$NON-NLS-1$

		StringBuilder dt = new StringBuilder(df.format(new Date()));

		return (prefix+"_"+dt); //$NON-NLS-1$
	}

	public static String getUniqueName(String name)
	{
		// The stamp holds only the day of the month and the time, so it repeats from month to
		// month.
		SimpleDateFormat df = new SimpleDateFormat("dd_HHmmssSSS");  //$NON-NLS-1$

		StringBuilder dt = new StringBuilder(df.format(new Date()));

		return (name+dt);
	}

    public static boolean isSame(BasicDBObject dbo1, BasicDBObject dbo2)
    {
        // Equal only when connection, schema, object type and object name all match as strings.
        return dbo1.getConnectionName().equals(dbo2.getConnectionName()) &&
               dbo1.getSchemaName().equals(dbo2.getSchemaName()) &&
               dbo1.getObjectType().equals(dbo2.getObjectType()) &&
               dbo1.getObjectName().equals(dbo2.getObjectName());
    }

}
