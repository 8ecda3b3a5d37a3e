package shadows;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host: Robolectric has no print service. print() keeps each job's name and
 * document adapter, as a print service would receive them.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

    public static final List<String> jobNames = new ArrayList<>();
    public static final List<PrintDocumentAdapter> documents = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobNames.add(printJobName);
        documents.add(documentAdapter);
        return null;
    }
}
