// Stand-in for the IDE's GUI (SQL Developer): the translation helper handed to an import configuration parse;
// nothing in this tool calls it, so it has no members.
package oracle.dbtools.raptor.utils;

public class XLIFFHelper {
}
