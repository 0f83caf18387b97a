package elmeto.co.uk.croppicker.wmclasses;

public class Global {

    /**
     * Both overloads ignore every argument and always return false.
     */
    public boolean RecordProduction(int bw, double qty, double weigth, long l, int time, boolean b, int wrkr) {
        // production is not recorded here
        return false;
    }

    public boolean RecordProduction(int bw, double qty, long l, boolean b, int time) {
        // production is not recorded here
        return false;
    }
}
