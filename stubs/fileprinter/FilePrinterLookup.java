/*
 * Stand-in for a real printer (a device this machine does not have): a print service lookup that
 * offers one print service, the JDK's PostScript stream service, writing to the file named by the
 * system property filePrinter.file (default printout.ps in the working folder). The file is
 * opened on the first page printed. Registered in META-INF/services/javax.print.PrintServiceLookup.
 */
package fileprinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

public class FilePrinterLookup extends PrintServiceLookup {

    private static PrintService service;

    private static synchronized PrintService getService() {
        if (service == null) {
            OutputStream out = new OutputStream() {
                private OutputStream file;

                private OutputStream file() throws IOException {
                    if (file == null) {
                        file = new FileOutputStream(new File(System.getProperty("filePrinter.file", "printout.ps")));
                    }
                    return file;
                }

                public void write(int b) throws IOException {
                    file().write(b);
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    file().write(b, off, len);
                }

                public void flush() throws IOException {
                    file().flush();
                }
            };
            service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                    DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
        }
        return service;
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        if (flavor != null && !getService().isDocFlavorSupported(flavor)) {
            return new PrintService[0];
        }
        return getPrintServices();
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] { getService() };
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return getService();
    }
}
