/*
 * Joins PDF files into one output file with iText, copying every page of each input in list order.
 * The output page size comes from the first page of the first file. The list must not be empty,
 * since get(0) throws otherwise.
 */
package com.dralaro.btusblogger.app_code.Utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PdfUtil {

    public static void mergePdfFiles(List<String> PdfFiles, String outputPdfPath) throws IOException, DocumentException {
        PdfReader first = new PdfReader(PdfFiles.get(0));
        Document document = new Document(first.getPageSize(1));
        first.close();
        // The PdfCopy writer is attached to the document before open(), which iText needs before
        // any page can be added.
        PdfCopy copy = new PdfCopy(document, new FileOutputStream(outputPdfPath));
        document.open();
        PdfReader reader;
        int n;

        // Loop through the PDF files and add to the output.
        for (int i = 0; i < PdfFiles.size(); i++) {
            reader = new PdfReader(PdfFiles.get(i));

            // Add pages from this pdf file.
            n = reader.getNumberOfPages();
            for (int page = 1; page <= n; page++) {
                document.newPage();
                PdfImportedPage importPage = copy.getImportedPage(reader, page);
                copy.addPage(importPage);
            }
            // Flushes this reader's data to the output so it can be closed before the next file is
            // read.
            copy.freeReader(reader);
            reader.close();
        }
        document.close();
    }
}
