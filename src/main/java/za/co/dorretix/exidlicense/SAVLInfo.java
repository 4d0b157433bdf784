/*
 * Parses a percent-delimited vehicle licence barcode string into the fields that the read-only
 * accessors return. The constructor stores the raw text and runs Decode once. Decode reads the
 * split fields in a fixed order, using parsePos as its cursor and inccheck to advance it. Decode
 * marks the record valid only after reaching the expiry field. A parse error from the length or
 * version field ends decoding, and the constructor catches it. Fields assigned before any early
 * stop keep their values even though IsValid reports false.
 */
package za.co.dorretix.exidlicense;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SAVLInfo {

    private String raw = "";
    /**
     * Index of the field Decode is reading; Decode starts it at 1, so the text before the first
     * percent sign is never used.
     */
    private int parsePos = 0;
    private String[] parseFields = null;

    //Members
    private String natisUserNum = "";
    private int barcodeVersion = 0;
    private String documentNumber = "";
    private String registrationNumber = "";
    private String registerNumber = "";
    private String description = "";
    private String make = "";
    private String model = "";
    private String color = "";
    private String vinOrChassisNumber = "";
    private String engineNumber = "";
    private Date expiry = null;
    private String expiryString = "";

    /**
     * Set true in one place only, at the end of Decode; every early return leaves it false.
     */
    private boolean isValid = false;

    //Accessors
    public String NatisUserNum ( ) { return this.natisUserNum; }
    public int BarcodeVersion ( ) { return this.barcodeVersion; }
    public String DocumentNumber ( ) { return this.documentNumber; }
    public String RegistrationNumber ( ) { return this.registrationNumber; }
    public String RegisterNumber ( ) { return this.registerNumber; }
    public String Description ( ) { return this.description; }
    public String Make ( ) { return this.make; }
    public String Model ( ) { return this.model; }
    public String Color ( ) { return this.color; }
    public String VinOrChassisNumber ( ) { return this.vinOrChassisNumber; }
    public String EngineNumber ( ) { return this.engineNumber; }
    public Date Expiry ( ) { return this.expiry; }
    public String ExpiryString ( ) { return this.expiryString; }

    public boolean IsValid ( ) { return this.isValid; }

    //Private Functions

    private boolean inccheck() {
        // Moves to the next field and reports whether it exists. For example, with 14 fields,
        // moving from 12 to 13 gives 14 >= 14, which is true, but moving on to 14 gives false, so
        // Decode stops without marking the record valid.
        this.parsePos++;
        if(this.parseFields.length >= (this.parsePos + 1)) {
            return true;
        }
        return false;
    }

    private void Decode( ) {

        this.parsePos = 1; //skip the field before the first delimiter
        this.isValid = false; //assume false

        if(this.raw == null || this.raw.isEmpty() ) {
            this.isValid = false;
            return;
        }

        // Trimming happens before the length check, so the declared length is compared with the
        // trimmed text.
        this.raw = this.raw.trim();

        if(this.raw.isEmpty()) {
            this.isValid = false;
            return;
        }


        //Fields
        this.parseFields = this.raw.split("\\%");


        //Check has enough delimited fields

        if(this.parseFields.length <= this.parsePos) {
            // Reached, for example, when the input has no percent sign: split returns one field,
            // and 1 <= 1.
            this.isValid = false;
            return;
        }


        //Check Code

        if(this.parseFields[this.parsePos].startsWith("MVL") != true) {
            // The code field only has to begin with MVL; any characters after that are accepted.
            this.isValid = false;
            return;
        }
        // A length or version field that is not a number leaves the record invalid (see the
        // constructor).
        if(!this.inccheck()) return;  //Code


        //Check Length

        if(Integer.parseInt(this.parseFields[this.parsePos]) != this.raw.length()) {
            // Reached when the declared length differs from the length of the whole trimmed
            // string, which includes the delimiters and the skipped leading field.
            this.isValid = false;
            return;
        }
        if(!this.inccheck()) return;  //Length


        //NatisUserNum
        this.natisUserNum = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //BarcodeVersion
        this.barcodeVersion = Integer.parseInt(this.parseFields[this.parsePos]);
        if(!this.inccheck()) return;


        //DocumentNumber
        this.documentNumber = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //RegistrationNumber
        this.registrationNumber = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //RegisterNumber
        this.registerNumber = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //Description
        this.description = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //Make
        this.make = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //Model
        this.model = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //Color
        this.color = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //VinOrChassisNumber
        this.vinOrChassisNumber = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //EngineNumber
        this.engineNumber = this.parseFields[this.parsePos];
        if(!this.inccheck()) return;


        //Expiry
        this.expiryString = this.parseFields[this.parsePos];

        // The expiry is parsed in year-month-day form. If parsing fails, both expiry values are
        // cleared, but the record is still marked valid below.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        try {
            this.expiry = df.parse(this.expiryString);
        } catch (ParseException e) {
            this.expiry = null;
            this.expiryString = "";
            e.printStackTrace();
        }

        // Fields after the expiry are ignored.
        this.isValid = true;
    }


    //Constructor
    public SAVLInfo(String _raw) {
        this.raw = _raw;
        try {
            this.Decode();
        } catch (NumberFormatException e) {
            // Reached when the length or version field is not a number.
            this.isValid = false;
        }
    }

}
