/*
 * Prints an order on a Star receipt printer. printOrder renders the order's text into raster
 * command blocks (begin document, receipt data, end document) and hands them to an AsyncTask. The
 * task opens the port named in the "settings" preferences, checks that the printer is online,
 * writes the blocks in order and releases the port. Every failure is logged and ends the task with
 * false, and no result reaches the caller of printOrder.
 */
package com.garrolia.helpers.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.garrolia.helpers.Logger;
import com.garrolia.models.order.OrderModel;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.util.ArrayList;
import java.util.List;

public class PrinterHelper {
    /**
     *
     * Printer Functions
     *
     */

    public static void printOrder(Context context, OrderModel order) throws StarIOPortException {
        // A null order prints nothing and raises no error.
        if(order == null)
            return;

        // Both page-end modes feed and fully cut the paper after the document.
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);

        String receiptString = order.toFormattedString();

        //Create ArrayList of Commands
        List<byte[]> command = new ArrayList<byte[]>();

        // Format Receipt Commands
        command.add(rasterDoc.BeginDocumentCommandData());

        // Data to be Printed
        command.add(RasterDocument.createRasterCommand(receiptString, 13, 0));

        // End of document
        command.add(rasterDoc.EndDocumentCommandData());

        // Call the async thread to print
        new PrinterExecutor(context).execute(toByteArray(command));
    }

    //Helper function for the printer
    private static byte[][] toByteArray(List<byte[]> list) {
        // AsyncTask.execute takes varargs, so the list becomes an array, and each entry is written
        // as one block.
        int size = list.size();
        byte[][] result = new byte[size][];

        for (int i = 0; i < size; i++) {
            result[i] = list.get(i);
        }

        return result;
    }

    //Opens the printer port named in the settings. Context is reference to the Activity/Service/Etc
    private static StarIOPort getPort(Context context) throws StarIOPortException{
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String portName = preferences.getString("merchant_printer_name", "");

        String portSettings = "";

        Logger.debug("PrinterHelper", "PortName: " + portName);
        // Any failure to open the port surfaces as StarIOPortException, which doInBackground turns
        // into a false result.
        return StarIOPort.getPort(portName, portSettings, 10000, context);
    }

    /**
     *
     * Private class for printing
     *
     */
    private static class PrinterExecutor extends AsyncTask<byte[], Void, Boolean>{
        /**
         * Held until the background work finishes, since that work reads preferences through it.
         */
        Context mContext;
        public PrinterExecutor(Context context){
            super();
            mContext = context;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread after doInBackground, receiving its true or false result.
            Logger.debug("PrinterHelper", "Printed successfully: " + aBoolean);
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(byte[]... bytes) {
            boolean result = true;

            StarIOPort port = null;
            try {
                port = getPort(mContext);
            } catch (StarIOPortException e) {
                e.printStackTrace();
                // No port was obtained, so there is nothing to release.
                return false;
            }

            StarPrinterStatus status;
            try {
                status = port.retreiveStatus();
            } catch (StarIOPortException e) {
                e.printStackTrace();
                releasePort(port);
                return false;
            }

            // An offline printer is sent no data, and the port is released before giving up.
            if(status.offline) {
                releasePort(port);
                return false;
            }

            try {
                // Writes through the commands
                for (byte[] command : bytes) {
                    // A failed write skips the remaining blocks, including the end-of-document
                    // block.
                    port.writePort(command, 0, command.length);
                }
            }catch (StarIOPortException e){
                e.printStackTrace();
                result = false;
            }finally {
                try {
                    // Runs after both success and write failure; a release error turns even a
                    // successful print into false.
                    StarIOPort.releasePort(port);
                }catch (StarIOPortException e){
                    e.printStackTrace();
                    return false;
                }
            }

            return result;
        }

        // Releases the port when printing stops before any write.
        private void releasePort(StarIOPort port) {
            try {
                StarIOPort.releasePort(port);
            } catch (StarIOPortException e) {
                e.printStackTrace();
            }
        }
    }
}
