package com.Veldeno.tts;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Random;

/**
 * params[0][0] names the operation, and params[1] holds that operation's arguments. The delegate
 * is notified only when the operation returns true, and it must be set before then.
 */
public class FileManipulator extends AsyncTask<Object[], Void, Boolean>{

// ********************************************************************************************************************************** //
// ****************************************************** VARIABLE DECLARATION ****************************************************** //
// ********************************************************************************************************************************** //

    public String uid;
    String method;

    public FileManipulatorResponse delegate = null;

// ********************************************************************************************************************************** //
// *********************************************************** FUNCTIONS ************************************************************ //
// ********************************************************************************************************************************** //

    @Override
    protected void onPreExecute() {

        /*
         * Asynchronous Task preparator.
         * Inside this method we define the necessary values to be executed in the back.
         *
         */

        if(this.uid == null) {
            Random rand = new Random();
            // Only filled when the caller gave no uid: current millis plus 0 to 999, e.g. 1000 +
            // 250 gives "1250". Two tasks can still get the same value.
            this.uid = String.valueOf(System.currentTimeMillis() + rand.nextInt(1000));
        }

    }

    @Override
    protected Boolean doInBackground(Object[]... params) {

        /*
         * Asynchronous Task body.
         * This method its executed in background, it must not have direct consequences visible on the screen.
         * In this method, we can do intense programming like hard math, database access or networks request without stressing to much the Main Thread.
         * The return value will be passed to the next method (onPostExecute), needed as parameter of the method.
         */

        Boolean fileResult = false;

        try {

            // Unknown names and any exception, including a missing params[1], leave the result
            // false.
            this.method = (String) params[0][0];

            if(this.method.equals("createFile")) {
                // params[1] is wrapped again so every helper reads its arguments as params[0][i].
                fileResult = this.createFile(new Object[][]{params[1]});
            }
            else if(this.method.equals("createFolder")) {
                fileResult = this.createFolder(new Object[][]{params[1]});
            }
            else if(this.method.equals("deleteFile")) {
                fileResult = this.deleteFile(new Object[][]{params[1]});
            }
            else if(this.method.equals("deleteFolder")) {
                fileResult = this.deleteFolder(new Object[][]{params[1]});
            }
            else if(this.method.equals("copyFile")) {
                fileResult = this.copyFile(new Object[][]{params[1]});
            }
            else if(this.method.equals("renameFile")) {
                fileResult = this.renameFile(new Object[][]{params[1]});
            }
            else if(this.method.equals("renameFolder")) {
                fileResult = this.renameFolder(new Object[][]{params[1]});
            }
            else {
                System.out.println("Operaci\u00f3n no encontrada.");
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return fileResult;

    }

    @Override
    protected void onPostExecute(Boolean result) {

        /*
         * Asynchronous Task ender.
         * This method is executed when the doInBackground finish, it must reference to the Main Thread.
         * In this method we have, by parameter, the value returned by the background method (doInBackground).
         * The order of operations launch is as follow:
         *  - onPreExecute.
         *  - doInBackground.
         *  - onPostExecute.
         */

        super.onPostExecute(result);

        if(result) {
            // Runs on the main thread. A false result is only logged, and the delegate is never
            // told.
            this.delegate.fileManipulatorFinished(result, this.method, this.uid);
        }
        else {
            System.out.println("Result fail: " + result + ", on method: " + this.method + ", with id: " + this.uid);
        }
    }


    @Override
    protected void onCancelled() {
    }

    /**
     * Arguments: name, format, directory, Base64 data. The file goes to directory/name.format; the
     * directory is created if missing, and an existing file is overwritten.
     */
    protected Boolean createFile(Object[]... params) {

        String fileName = (String) params[0][0];
        String fileFormat = (String) params[0][1];
        String filePath = (String) params[0][2];
        String encodedData = (String) params[0][3];

        Boolean response = false;

	    try {
            // Decode the encoded data
            byte[] data = Base64.decode(encodedData, Base64.DEFAULT);

            // Check if directories exists, if not there will be created
            File file = new File(filePath);
            if(!file.exists()) {
                file.mkdirs();
            }

            // Create the file to obtain the path where to save the encoded data
            File outputFile = new File(file, fileName + "." + fileFormat);
            FileOutputStream fos = new FileOutputStream(outputFile);

            // Write the data on the created file; the stream is closed even if the write fails
            try {
                fos.write(data);
            }
            finally {
                fos.close();
            }

            response = true;

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

    protected Boolean createFolder(Object[]... params) {

        String folderName = (String) params[0][0];
        String fatherFolderPath = (String) params[0][1];
        // Plain concatenation, so the parent path must end with a separator: "audio/" + "1" gives
        // "audio/1".
        String folderPath = fatherFolderPath + folderName;

        Boolean response = false;

        try {
            // Check if the folder exist, if not there will be created
            File file = new File(folderPath);
            if(!file.exists()) {
                file.mkdirs();
            }

            // True also when the folder already existed.
            response = true;

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

    protected Boolean deleteFile(Object[]... params) {

        // Arguments: name, format, directory. The directory must end with a separator, and a
        // missing file gives false.
        String fileName = (String) params[0][0] + "." + params[0][1];
        String filePath = (String) params[0][2];

        Boolean response = false;

        try {
            File file = new File(filePath + fileName);
            response = file.delete();

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

    /**
     * Arguments: folder name, parent path ending with a separator, Context passed on to Helper.
     */
    protected Boolean deleteFolder(Object[]... params) {

        String folderName = (String) params[0][0];
        String folderPath = (String) params[0][1];
        Context context = (Context) params[0][2];

        Boolean response = false;

        try {
            File file = new File(folderPath + folderName);
            Helper helper = new Helper();
            response = helper.deleteRecursiveContentFolder(file, context);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

    /**
     * Arguments: origin name, format, directory, then destination name, format, directory.
     * Directories must end with a separator, and the destination is overwritten.
     */
    protected Boolean copyFile(Object[]... params) {

        String originFileName = (String) params[0][0];
        String originFileFormat = (String) params[0][1];
        String originFilePath = (String) params[0][2];
        String destinyFileName = (String) params[0][3];
        String destinyFileFormat = (String) params[0][4];
        String destinyFilePath = (String) params[0][5];

        Boolean response = false;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {

            // Check if directories exists, if not there will be created
            File destinyPath = new File(destinyFilePath);
            if(!destinyPath.exists()) {
                destinyPath.mkdirs();
            }

            File originFile = new File(originFilePath + originFileName + "." + originFileFormat);
            File destinyFile = new File(destinyFilePath + destinyFileName + "." + destinyFileFormat);

            inChannel = new FileInputStream(originFile).getChannel();

            try {
                outChannel = new FileOutputStream(destinyFile).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally {
                // The open channels are closed even if the destination can't be opened or the
                // transfer throws. The exception still reaches the outer catch and gives false.
                if (inChannel != null) {
                    inChannel.close();
                }

                if (outChannel != null) {
                    outChannel.close();
                }
            }

            response = true;

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

    @SuppressWarnings({"unused", "resource"})
    protected Boolean copyOthersFiles(Object[]... params) {

        String originFileName = (String) params[0][0];
        String originFilePath = (String) params[0][1];
        String destinyFileName = (String) params[0][2];
        String destinyFilePath = (String) params[0][3];

        Boolean response = false;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {

            // Check if directories exists, if not there will be created
            File destinyPath = new File(destinyFilePath);
            if(!destinyPath.exists()) {
                destinyPath.mkdirs();
            }

            File originFile = new File(originFilePath + originFileName);
            File destinyFile = new File(destinyFilePath + destinyFileName);

            inChannel = new FileInputStream(originFile).getChannel();

            try {
                outChannel = new FileOutputStream(destinyFile).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally {
                if (inChannel != null) {
                    inChannel.close();
                }

                if (outChannel != null) {
                    outChannel.close();
                }
            }

            response = true;

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

    /**
     * Arguments: current name, directory, new name, with extensions included. File(parent, child)
     * adds the separator, and renameTo reports failure as false.
     */
    protected Boolean renameFile(Object[]... params) {

        String originFileName = (String) params[0][0];
        String filePath = (String) params[0][1];
        String newFileName = (String) params[0][2];

        Boolean response = false;

        try {

            File originFile = new File(filePath, originFileName);
            File newName = new File(filePath, newFileName);

            response = originFile.renameTo(newName);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

    /**
     * Same argument order as renameFile, applied to a folder inside folderPath.
     */
    protected Boolean renameFolder(Object[]... params) {

        String originFolderName = (String) params[0][0];
        String folderPath = (String) params[0][1];
        String newFolderName = (String) params[0][2];

        Boolean response = false;

        try {

            File originFile = new File(folderPath, originFolderName);
            File newName = new File(folderPath, newFolderName);

            response = originFile.renameTo(newName);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return response;
    }

}
