/*
 * Date patterns in the letter format used by java.text.SimpleDateFormat.
 */
package elmeto.co.uk.croppicker.wmclasses;

public interface Constants {

    String DATE_FORMATDDMMMYYYY = "dd-MMM-yyyy";
    String DATE_FORMATDDMMMYYYYHHMM = "dd-MMM-yyyy HH:mm";



}
