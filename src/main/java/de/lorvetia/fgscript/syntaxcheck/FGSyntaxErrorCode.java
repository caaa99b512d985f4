/*
 * Defines the numeric codes that FGSyntaxError carries and maps each one back to its constant name
 * for display. Warnings and errors sit in separate numeric ranges. FGSyntaxCheckResult.print shows
 * both the number and the name returned here.
 */
package de.lorvetia.fgscript.syntaxcheck;

public class FGSyntaxErrorCode {

    /**
     * Warnings occupy 100 to 106. Every value in the class must stay distinct, because
     * getErrorName switches on them and duplicate case labels do not compile.
     */
    public static final int WARNING_VISIBILITY_OUTSIDE_CLASS = 100;
    public static final int WARNING_RELATIVE_IMPORT = 101;
    public static final int WARNING_IMPORT_FILE_MISSING = 102;
    public static final int WARNING_CODE_AFTER_SEMICOLON = 103;
    public static final int WARNING_UNREACHABLE_CODE = 104;
    public static final int WARNING_EMPTY_CODE_LINE = 105;
    public static final int WARNING_BREAK_OUTSIDE_LOOP = 106;

    /**
     * Errors occupy 200 to 219, which keeps them apart from the warning range above.
     */
    public static final int ERROR_CODE_OUTSIDE_FUNCTION = 200;
    public static final int ERROR_INVALID_IDENTIFIER = 201;
    public static final int ERROR_UNCLOSED_PARAMETER_LIST = 202;
    public static final int ERROR_NESTED_FUNCTION = 203;
    public static final int ERROR_UNEXPECTED_END = 204;
    public static final int ERROR_MISSING_END = 205;
    public static final int ERROR_INVALID_ASSIGNMENT = 206;
    public static final int ERROR_INVALID_ANNOTATION = 207;
    public static final int ERROR_INVALID_ANNOTATION_PARAM = 208;
    public static final int ERROR_INVALID_OPERATION = 209;
    public static final int ERROR_GLOBAL_IN_CLASS = 210;
    public static final int ERROR_STATIC_OUTSIDE_CLASS = 211;
    public static final int ERROR_MISSING_DEFINITION = 212;
    public static final int ERROR_TOO_MANY_VALUES = 213;
    public static final int ERROR_INVALID_IMPORT = 214;
    public static final int ERROR_CODE_INSIDE_FUNCTION = 215;
    public static final int ERROR_INCOMPLETE_STATEMENT = 216;
    public static final int ERROR_INLINE_NOT_ALLOWED = 217;
    public static final int ERROR_MISSING_ARROW = 218;
    public static final int ERROR_MISSING_ASSIGNMENT = 219;

    /**
     * Returns the name spelled exactly like the field, so 201 gives "ERROR_INVALID_IDENTIFIER". A
     * constant added without a matching case here returns null.
     */
    public static String getErrorName(int code) {
        switch (code) {
            case WARNING_VISIBILITY_OUTSIDE_CLASS:
                return "WARNING_VISIBILITY_OUTSIDE_CLASS";
            case WARNING_RELATIVE_IMPORT:
                return "WARNING_RELATIVE_IMPORT";
            case WARNING_IMPORT_FILE_MISSING:
                return "WARNING_IMPORT_FILE_MISSING";
            case WARNING_CODE_AFTER_SEMICOLON:
                return "WARNING_CODE_AFTER_SEMICOLON";
            case WARNING_UNREACHABLE_CODE:
                return "WARNING_UNREACHABLE_CODE";
            case WARNING_EMPTY_CODE_LINE:
                return "WARNING_EMPTY_CODE_LINE";
            case WARNING_BREAK_OUTSIDE_LOOP:
                return "WARNING_BREAK_OUTSIDE_LOOP";
            case ERROR_CODE_OUTSIDE_FUNCTION:
                return "ERROR_CODE_OUTSIDE_FUNCTION";
            case ERROR_INVALID_IDENTIFIER:
                return "ERROR_INVALID_IDENTIFIER";
            case ERROR_UNCLOSED_PARAMETER_LIST:
                return "ERROR_UNCLOSED_PARAMETER_LIST";
            case ERROR_NESTED_FUNCTION:
                return "ERROR_NESTED_FUNCTION";
            case ERROR_UNEXPECTED_END:
                return "ERROR_UNEXPECTED_END";
            case ERROR_MISSING_END:
                return "ERROR_MISSING_END";
            case ERROR_INVALID_ASSIGNMENT:
                return "ERROR_INVALID_ASSIGNMENT";
            case ERROR_INVALID_ANNOTATION:
                return "ERROR_INVALID_ANNOTATION";
            case ERROR_INVALID_ANNOTATION_PARAM:
                return "ERROR_INVALID_ANNOTATION_PARAM";
            case ERROR_INVALID_OPERATION:
                return "ERROR_INVALID_OPERATION";
            case ERROR_GLOBAL_IN_CLASS:
                return "ERROR_GLOBAL_IN_CLASS";
            case ERROR_STATIC_OUTSIDE_CLASS:
                return "ERROR_STATIC_OUTSIDE_CLASS";
            case ERROR_MISSING_DEFINITION:
                return "ERROR_MISSING_DEFINITION";
            case ERROR_TOO_MANY_VALUES:
                return "ERROR_TOO_MANY_VALUES";
            case ERROR_INVALID_IMPORT:
                return "ERROR_INVALID_IMPORT";
            case ERROR_CODE_INSIDE_FUNCTION:
                return "ERROR_CODE_INSIDE_FUNCTION";
            case ERROR_INCOMPLETE_STATEMENT:
                return "ERROR_INCOMPLETE_STATEMENT";
            case ERROR_INLINE_NOT_ALLOWED:
                return "ERROR_INLINE_NOT_ALLOWED";
            case ERROR_MISSING_ARROW:
                return "ERROR_MISSING_ARROW";
            case ERROR_MISSING_ASSIGNMENT:
                return "ERROR_MISSING_ASSIGNMENT";
            // Any code outside the listed constants, such as 0 or 150, yields null. String
            // concatenation in FGSyntaxCheckResult.print then shows it as "null".
            default: return null;
        }
    }
}
