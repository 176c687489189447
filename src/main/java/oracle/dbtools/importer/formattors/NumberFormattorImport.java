/*
 * Turns imported cell values into plain number text for loading. formatData parses the value's
 * string with a locale number format, optionally with a different decimal separator, and returns
 * the number text. It returns the original text when parsing fails or stops early, and "NULL" for
 * null or empty results. formatDataForJava builds on formatData and swaps the dot for the
 * connection's NLS decimal separator.
 */
package oracle.dbtools.importer.formattors;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

import oracle.dbtools.data.formattors.NumberFormattor;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;

public class NumberFormattorImport extends NumberFormattor {

	public NumberFormattorImport() {
		super();
	}
	
	/**
	 * Null keeps the locale's own decimal separator.
	 */
	Character _nlsDecimalSeparator = null;
	
	public void setNlsDecimalSeparator(Character nlsDecimalSeparator) {
        _nlsDecimalSeparator = nlsDecimalSeparator;
    }

	
    public String formatData(Object data, Column c) {
	
    	String result ="NULL";
    	if(data!=null){
    		String dataStr = data.toString();
    	
	    	NumberFormat fmt = null;
	    	ParsePosition pp = new ParsePosition(0);
	    	if(_l!=null){
	    		fmt= NumberFormat.getInstance(_l);
	    	}else{
	    		fmt= NumberFormat.getInstance();
	    	}
	    	if (_nlsDecimalSeparator != null) {
    			if (fmt instanceof DecimalFormat) {
    				// The returned symbols are a copy, so they must be set back on the format for
    				// the new separator to apply.
    				DecimalFormatSymbols symbols = ((DecimalFormat) fmt).getDecimalFormatSymbols();
    				symbols.setDecimalSeparator(_nlsDecimalSeparator);
    				((DecimalFormat) fmt).setDecimalFormatSymbols(symbols);
    			}
    		}
	    	try{
		        // if the parse value fails then leave the original value as is
	    		if(fmt instanceof DecimalFormat){
	    			((DecimalFormat)fmt).setParseBigDecimal(true);
	    			// Parsing as BigDecimal keeps every digit, and toPlainString avoids exponent
	    			// notation: "1,234.50" in an English locale gives "1234.50".
	    			result = ""+((BigDecimal)fmt.parse(dataStr, pp)).toPlainString();
	    		}
	    		else if(c.getPrecision()>0 && c.getScale()>0){
		    		result = ""+((BigDecimal)fmt.parse(dataStr, pp)).doubleValue();
		    	} else if ((c.getPrecision()==0 && c.getScale()==0)||(isScaleImported())){
	    			result = ""+((BigDecimal)fmt.parse(dataStr, pp)).doubleValue();
	    		} else {
	    			result = ""+((BigDecimal)fmt.parse(dataStr, pp)).longValue();
		    	}
    		} catch (Exception e) {
	    		result= dataStr;
	    	}
	    	// Parsing stops at the first character it cannot read, so "12abc" stops at index 2 and
	    	// the whole input is returned instead of 12.
	    	if(pp.getIndex()<dataStr.length()){
	    		return dataStr;
	    	}
	    	
    	}
    	// An empty input string falls through to an empty result, which is reported as "NULL".
    	if(result.length()==0) {
    		return "NULL";
    	}
    	return result;
    }
    
    @Override
	public Object formatDataForJava(Object data, Column c) throws Exception {
		if (data == null || data.toString().trim().length() == 0) {
			return null;
		}
		String num = formatData(data, c);
		 if (getConnection() != null && num != null) {
			 // The text from formatData uses '.', so "3.5" becomes "3,5" when the session
			 // separator is a comma.
			 String decChar = ""+((OracleNLSProvider)NLSProvider.getProvider(getConnection())).getDecimalSeparator();
			 num = num.replace(".", decChar);
		 }
		return num;
	}
}
