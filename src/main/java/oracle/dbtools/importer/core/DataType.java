/*
 * Lists Oracle column types, each with the SQL label that toString returns, and supplies the date
 * and time format masks for the temporal types.
 */
package oracle.dbtools.importer.core;

import java.util.ArrayList;
import java.util.List;

public enum DataType {

    VARCHAR2("VARCHAR2"),
    NUMBER("NUMBER"),
    INTEGER("INTEGER"),
    FLOAT("FLOAT"),
    CHAR("CHAR"),
    DATE("DATE"),
    TIMESTAMP("TIMESTAMP"),
    TIMESTAMPTZ("TIMESTAMP WITH TIME ZONE"),
    TIMESTAMPLTZ("TIMESTAMP WITH LOCAL TIME ZONE"),
    NCHAR("NCHAR"),
    NVARCHAR2("NVARCHAR2");
    
    private String m_label = null;
    private DataType(String label){
        m_label = label;
    }
    
    public String toString(){
        return m_label;
    }
    
    /**
     * Labels follow declaration order and use the SQL text, so TIMESTAMPTZ appears as TIMESTAMP
     * WITH TIME ZONE.
     */
    public static List<String> getValuesAsList(){
        List<String> l = new ArrayList<String>();
        
        for(DataType d: DataType.values()){
            l.add(d.toString());
        }
        
        return l;
    }
    
    public String[] getMasksAsArray(){
        switch(this){
        case DATE:        return DATE_MASKS;
        case TIMESTAMP:   return TIMESTAMP_MASKS;
        case TIMESTAMPTZ: return TIMESTAMPTZ_MASKS;
        // TIMESTAMPLTZ reuses the plain timestamp mask, and only TIMESTAMPTZ gets masks with a
        // zone part.
        case TIMESTAMPLTZ:return TIMESTAMP_MASKS;
        // Non-temporal types get a new empty array, never null.
        default:          return new String[]{};
        }
    }
    
    private static final String[] DATE_MASKS = new String[]{"RRRR-MM-DD","RR-MM-DD","RRRR-MON-DD","RR-MON-DD", "YYYY-MM-DD", "YY-MM-DD", "YYYY-MON-DD", "YY-MON-DD"};
    private static final String[] TIMESTAMP_MASKS = new String[]{"YYYY-MM-DD HH24:MI:SS.FF"};
    private static final String[] TIMESTAMPTZ_MASKS = new String[]{"YYYY-MM-DD HH24:MI:SS.FF TZH:TZM", "YYYY-MM-DD HH24:MI:SS.FF TZR"};
    
}
