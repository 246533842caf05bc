package channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ObbUtil {
    /**
     * This unpacks zipFile into targetPath on a zip4j thread and returns before unpacking ends.
     * Progress goes to pHandler as UNZIP_* messages. An invalid zip throws before anything starts.
     */
    public static void unZipFileWithProgress(final File zipFile, String targetPath, final Handler pHandler, final boolean isDeleteSource) throws ZipException , net.lingala.zip4j.exception.ZipException{
        final ZipFile zFile = new ZipFile(zipFile);

        if (!zFile.isValidZipFile()) {
            throw new ZipException("exception!");
        }
        File destDir = new File(targetPath);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        final ProgressMonitor progressMonitor = zFile.getProgressMonitor();

        // Reports extraction progress to the handler while zip4j extracts in its own thread
        final Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // With no handler nothing is reported, but the source is deleted only once
                    // extraction has ended.
                    if (pHandler == null) {
                        while (progressMonitor.getState() != ProgressMonitor.STATE_READY) {
                            Thread.sleep(50);
                        }
                        return;
                    }
                    pHandler.sendEmptyMessage(UNZIP_START);
                    while (true) {
                        // The poller checks every 50 ms. Each check sends UNZIP_RUNNING, so 100 is
                        // shown before UNZIP_END is sent and the loop ends.
                        Thread.sleep(50);
                        // A failed extraction ends READY too, with the error as its result.
                        if (progressMonitor.getState() == ProgressMonitor.STATE_READY
                                && progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                            Bundle b = new Bundle();
                            b.putString(ERROR, String.valueOf(progressMonitor.getException()));
                            Message m = new Message();
                            m.what = UNZIP_ERR;
                            m.setData(b);
                            pHandler.sendMessage(m);
                            break;
                        }
                        // zip4j resets the monitor (percent 0) when extraction ends, so a monitor
                        // back at READY means done.
                        int percent = progressMonitor.getState() == ProgressMonitor.STATE_READY ? 100 : progressMonitor.getPercentDone();

                        Bundle b = new Bundle();
                        b.putInt(PERCENT, percent);
                        Message m = new Message();
                        m.what = UNZIP_RUNNING;
                        m.setData(b);
                        pHandler.sendMessage(m);
                        if (percent >= 100) {
                            pHandler.sendEmptyMessage(UNZIP_END);
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    Bundle b = new Bundle();
                    b.putString(ERROR, e.getMessage());
                    Message m = new Message();
                    m.what = UNZIP_ERR;
                    m.setData(b);
                    pHandler.sendMessage(m);
                    e.printStackTrace();
                } finally {
                    if (isDeleteSource) {
                        zipFile.delete();
                    }
                }
            }
        });
        // This must be set before extractAll. Then the call returns at once and progressMonitor
        // updates while the poller reads it.
        zFile.setRunInThread(true);
        zFile.extractAll(targetPath);
        // Started once extractAll has marked the monitor busy, so READY means the end.
        task.start();
    }

    /**
     * These codes must match the cases in the Channel handler.
     */
    static final int UNZIP_START = 10000;
    static final int UNZIP_RUNNING = 10001;
    static final int UNZIP_END = 10002;
    static final int UNZIP_ERR = 10003;

    static final String PERCENT = "PERCENT";
    static final String ERROR = "ERROR";

    /**
     * This returns the text of the first element named tagName. On a parse or IO failure, or when
     * there is no such element or it is empty, it returns null.
     */
    public static String getXml(File file, String tagName) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String value = null;

        try {
            // DOCTYPE declarations are rejected where the parser supports the feature. Otherwise
            // the setting is skipped.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);
            Node element = document.getElementsByTagName(tagName).item(0);
            if (element != null && element.getFirstChild() != null) {
                value = element.getFirstChild().getNodeValue();
                Log.e("libo", value);
            }


        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }
}
