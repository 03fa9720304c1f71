/*
 * Holds process-wide static state and helpers: three fixed picture folder paths, recursive delete
 * and copy of folder trees, a JSON GET against a base service address, a shared database helper
 * slot, and the current selection plus in-progress form answers under Data. Each form class in
 * Data keeps its answers in static fields, so only one form of each kind is live at a time.
 * toObject copies those fields into a serialised model object and fromObject copies one back,
 * while Clear resets a form before the next job. getActivity looks up the current unpaused
 * activity by reading the framework's thread object through reflection.
 */
package com.welsazo.advancedengineering;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.welsazo.advancedengineering.models.Breakdown_Inspection_Image;
import com.welsazo.advancedengineering.models.Breakdown_New_Inspection_Part;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question;
import com.welsazo.advancedengineering.models.RAMS_Question;
import com.welsazo.advancedengineering.models.Training_Inspection_Image;
import com.welsazo.advancedengineering.models.Training_Question;
import com.welsazo.advancedengineering.models.User;
import com.welsazo.advancedengineering.models.Worksheet_Image;
import com.welsazo.advancedengineering.models.Worksheet_New_Inspection_Part;
import com.welsazo.advancedengineering.models.Worksheet_Part;
import com.welsazo.advancedengineering.models.serialised.SerialisedBreakdown;
import com.welsazo.advancedengineering.models.serialised.SerialisedCraneMaintenance;
import com.welsazo.advancedengineering.models.serialised.SerialisedInspection;
import com.welsazo.advancedengineering.models.serialised.SerialisedMEPMaintenance;
import com.welsazo.advancedengineering.models.serialised.SerialisedRepair;
import com.welsazo.advancedengineering.models.serialised.SerialisedTraining;
import com.welsazo.advancedengineering.models.serialised.SerialisedWorksheet;
import com.welsazo.advancedengineering.models.view.Job;
import com.welsazo.advancedengineering.models.view.JobEquip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Every member is static, so all callers share one copy of each path, of the database helper and
 * of each form's answers.
 */
public class Shared {
    /**
     * Built once when the class loads by appending a relative folder to the public Pictures
     * directory. The trailing slash lets callers append a file name directly, e.g.
     * ImagesURLCurrent + "a.jpg" gives a path inside the Current folder. The field is not final,
     * so reassigning it changes the path for every later reader.
     */
    public static String ImagesURLCurrent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/CoreRFID/AdvancedEngineering/Current/";
    /**
     * Same base folder as ImagesURLCurrent but ending in RemoteROTE/, so images for this folder
     * stay apart from the other two.
     */
    public static String ImagesURLRemoteROTE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/CoreRFID/AdvancedEngineering/RemoteROTE/";
    /**
     * Third sibling folder, Local/, built the same way at class load.
     */
    public static String ImagesURLLocal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/CoreRFID/AdvancedEngineering/Local/";

    /**
     * Deletes a folder tree depth first: each subfolder is emptied by a recursive call before its
     * own delete, because File.delete only removes a directory once it is empty. The boolean
     * results of delete are ignored, so a file that cannot be removed stays in place without any
     * error, and its parent folder then stays too.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null when folder is not a directory or cannot be read; the loop is
        // then skipped and only the final delete runs, so passing a plain file deletes just that
        // file.
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        // Runs after all children have been handled; for the top call this is the step that
        // removes the root folder itself.
        folder.delete();
    }

    /**
     * Copies a file or a whole tree: a directory becomes a directory at the target and each child
     * is copied by a recursive call under the same name, while a plain file is streamed byte for
     * byte. Example: a source folder holding b.txt and c/d.txt yields target/b.txt and
     * target/c/d.txt. Existing target files are overwritten because FileOutputStream truncates
     * them. A folder that cannot be created raises IOException naming its path.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            // mkdirs is only tried when the target is missing; its false result is treated as
            // failure, while an already existing target folder is reused as it is.
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            // list gives bare names, not paths; each name is joined back onto both the source and
            // the target folder so the subtree layout is mirrored.
            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(
                        targetLocation, children[i]));
            }
    } else {
            File parent = targetLocation.getParentFile(); // create parent dir first
            // getParentFile is null for a bare name with no folder part, in which case no folder
            // is made and the file is written relative to the working directory.
            if(parent != null && !parent.exists() && !parent.mkdirs()){
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            // Copies in 1024-byte chunks. read returns -1 at end of file and, with a non-empty
            // buffer, blocks for at least one byte before that, so the > 0 test ends the loop only
            // at the end of the file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                // Writes only the len bytes just read, so a short last chunk, e.g. the final 300
                // bytes of a 1324-byte file, does not repeat stale bytes from the previous fill.
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Single shared database helper for the process; nothing in this class assigns it, so it stays
     * null until set from outside, and every reader depends on that having happened first.
     */
    public static MySQLHelper db;

    /**
     * Sends a blocking GET to Shared.URL + path and returns the reply body as one string. Plain
     * concatenation adds no separator, so path must be relative to the base, which already ends in
     * a slash; e.g. "jobs" is appended straight after it. Any exception, including I/O errors
     * raised by getInputStream on an error reply, is caught and logged, and the method then
     * returns the empty string result started with. On Android's main thread the network call
     * throws and is caught the same way, so data only arrives when this runs on a background
     * thread.
     */
    public static String GET(String path){
        InputStream inputStream = null;
        String result = "";
        try {

            String theURL = Shared.URL + path;

            // make GET request to the given URL
            URLConnection conn = new URL(theURL).openConnection();
            // Asks the server for a JSON reply, which the callers then parse from the returned
            // string.
            conn.setRequestProperty("Accept","application/json");
            conn.setRequestProperty("Content-type","application/json");
            // Allows a compressed reply; setting this header by hand means the body may arrive
            // still compressed, which is why the encoding is checked after connecting.
            conn.setRequestProperty("Accept-Encoding","gzip");

            // receive response as inputStream
            inputStream = conn.getInputStream();
            // Wraps the stream only when the server reports gzip, so an uncompressed reply is read
            // as it is and a compressed one is inflated before any text decoding.
            if ("gzip".equals(conn.getContentEncoding())) inputStream = new GZIPInputStream(inputStream);

            // convert inputstream to string
            if(inputStream != null) {
                // Joins the body into a single string; see convertInputStreamToString for how line
                // breaks are dropped.
                result = convertInputStreamToString(inputStream);
            }
            else {
                result = "Did not work!";
            }
        } catch (Exception e) {
            // Logs only the message under the tag InputStream; the stack trace is not kept, and
            // result keeps its initial empty value.
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Reads the stream line by line and concatenates the lines with no separator, since readLine
     * strips the line terminators. Example: a body of an opening brace, a newline, "a":1, a
     * newline and a closing brace becomes {"a":1}. For JSON this only removes whitespace between
     * tokens, but plain text loses its line breaks. Bytes are decoded with the platform default
     * charset, and the given stream is closed once its end is reached.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Base address that GET prefixes to every path; it ends with a slash and is not final, so
     * assigning another value redirects every later request.
     */
    public static String URL = "https://service.example/api/tablet/";

    /**
     * Process-wide holder for the current selection and for one in-progress form of each kind;
     * since every field is static, starting a second form of the same kind overwrites the answers
     * of the first.
     */
    public static class Data {
        public static User selectedUser;
        public static Job selectedJob;
        public static JobEquip selectedEquip;
        public static String base64;

        /**
         * Resets only the job and equipment choice; selectedUser and base64 keep their values, and
         * each form class below needs its own Clear call.
         */
        public static void Clear(){
            selectedJob = null;
            selectedEquip = null;
        }

        /**
         * Worksheet form answers kept between screens; toObject and fromObject move them to and
         * from SerialisedWorksheet field by field under the same names.
         */
        public static class Worksheet {
            public static String order_Num;
            public static String description_Work;
            /**
             * Boolean wrapper rather than boolean, so an unanswered question stays null instead of
             * reading as false; the other Boolean fields in these form classes work the same way.
             */
            public static Boolean return_To_Service;
            public static String parts;
            public static String materials;
            public static String notes;
            /**
             * Created empty at class load, so parts can be added before any Clear or fromObject;
             * both of those can later replace this list object.
             */
            public static ArrayList<Worksheet_Part> PartList = new ArrayList<>();
            public static ArrayList<Worksheet_New_Inspection_Part> NewPartList = new ArrayList<>();
            public static Boolean terms_Accepted;
            public static String customer_Name;
            public static String customer_Signature;
            public static String customer_Signature_Date;
            public static String engineer_Name;
            public static String engineer_Signature;
            public static String engineer_Signature_Date;
            public static String site_Hours;
            public static String travel_Hours;
            public static String mileage;
            public static String call_Out;
            public static String total_Hours;
            public static ArrayList<Worksheet_Image> images = new ArrayList<>();

            /**
             * Sets every scalar field to null and gives images a new empty list, but leaves
             * PartList and NewPartList null, so code that adds parts after Clear has to assign new
             * lists first.
             */
            public static void Clear() {
                order_Num = null;
                description_Work = null;
                return_To_Service = null;
                parts = null;
                materials = null;
                notes = null;
                PartList = null;
                NewPartList = null;
                terms_Accepted = null;
                customer_Name = null;
                customer_Signature = null;
                customer_Signature_Date = null;
                engineer_Name = null;
                engineer_Signature = null;
                engineer_Signature_Date = null;
                site_Hours = null;
                travel_Hours = null;
                mileage = null;
                call_Out = null;
                total_Hours = null;
                images = new ArrayList<>();
            }

            /**
             * Builds a new SerialisedWorksheet from the current statics. Strings and Booleans are
             * immutable, but the three lists are passed by reference, so later edits to PartList,
             * NewPartList or images also show up in the returned object, and edits made through it
             * show up here.
             */
            public static SerialisedWorksheet toObject(){
                SerialisedWorksheet theWorksheet = new SerialisedWorksheet();
                theWorksheet.order_Num = order_Num;
                theWorksheet.description_Work = description_Work;
                theWorksheet.return_To_Service = return_To_Service;
                theWorksheet.parts = parts;
                theWorksheet.materials = materials;
                theWorksheet.notes = notes;
                theWorksheet.PartList = PartList;
                theWorksheet.NewPartList = NewPartList;
                theWorksheet.terms_Accepted = terms_Accepted;
                theWorksheet.customer_Name = customer_Name;
                theWorksheet.customer_Signature = customer_Signature;
                theWorksheet.customer_Signature_Date = customer_Signature_Date;
                theWorksheet.engineer_Name = engineer_Name;
                theWorksheet.engineer_Signature = engineer_Signature;
                theWorksheet.engineer_Signature_Date = engineer_Signature_Date;
                theWorksheet.site_Hours = site_Hours;
                theWorksheet.travel_Hours = travel_Hours;
                theWorksheet.mileage = mileage;
                theWorksheet.call_Out = call_Out;
                theWorksheet.total_Hours = total_Hours;
                theWorksheet.images = images;

                return theWorksheet;
            }

            /**
             * Overwrites every worksheet field from theWorksheet, nulls included, so nothing from
             * the previous form survives; the lists become the very instances held by
             * theWorksheet. A null theWorksheet throws NullPointerException at the first read.
             */
            public static void fromObject(SerialisedWorksheet theWorksheet) {
                order_Num = theWorksheet.order_Num;
                description_Work = theWorksheet.description_Work;
                return_To_Service = theWorksheet.return_To_Service;
                parts = theWorksheet.parts;
                materials = theWorksheet.materials;
                notes = theWorksheet.notes;
                PartList = theWorksheet.PartList;
                NewPartList = theWorksheet.NewPartList;
                terms_Accepted = theWorksheet.terms_Accepted;
                customer_Name = theWorksheet.customer_Name;
                customer_Signature = theWorksheet.customer_Signature;
                customer_Signature_Date = theWorksheet.customer_Signature_Date;
                engineer_Name = theWorksheet.engineer_Name;
                engineer_Signature = theWorksheet.engineer_Signature;
                engineer_Signature_Date = theWorksheet.engineer_Signature_Date;
                site_Hours = theWorksheet.site_Hours;
                travel_Hours = theWorksheet.travel_Hours;
                mileage = theWorksheet.mileage;
                call_Out = theWorksheet.call_Out;
                total_Hours = theWorksheet.total_Hours;
                images = theWorksheet.images;
            }
        }

        /**
         * Training form answers, mirrored to SerialisedTraining by toObject and fromObject. The
         * upper-case Boolean flags map to lower-case fields there, e.g. RAMS to rams and MEWP to
         * mewp, while the other fields keep their names.
         */
        public static class Training {
            public static String voltage;
            public static String hz_Voltage;
            public static String kg_Voltage;
            public static String pn_Voltage;
            public static String description;
            public static String engineer_Name;
            public static String contact_Num;
            public static String emergency_Contact;
            public static String site_First_Aid;
            public static String location;
            public static String order_Num;
            public static String site_Induction;
            public static String barriers;
            public static String machine_Hours;
            /**
             * Yes/no flags that stay null until answered; Clear returns each of them to null.
             */
            public static Boolean RAMS;
            public static Boolean SOP;
            public static Boolean PTW;
            public static Boolean AP;
            public static Boolean MAP;
            public static Boolean HVP;
            public static Boolean LWP;
            public static Boolean HWP;
            public static Boolean WHP;
            public static Boolean MEWP;
            public static Boolean PPE;
            public static Boolean SIP;
            public static Boolean TAG;

            /**
             * Two separate question groups held as distinct lists and handed across to the
             * serialised form as they are.
             */
            public static ArrayList<Training_Question> Group1Questions = new ArrayList<>();
            public static ArrayList<Training_Question> Group2Questions = new ArrayList<>();

            public static String customer_Name;
            public static String customer_Signature;
            public static String customer_Signature_Date;
            /**
             * Integer wrappers so an unset period stays null instead of 0.
             */
            public static Integer training_Period;
            public static Boolean return_To_Service;
            public static String engineer_Signature;
            public static String operator_Name;
            public static String operator_Signature;
            public static String manager_Name;
            public static String manager_Signature;
            public static Integer next_Training_Period;
            public static String additional_Comments;
            /**
             * Not copied by toObject or fromObject and not reset by Clear, so it keeps its value
             * through all three.
             */
            public static String inspected_At;
            public static ArrayList<Training_Inspection_Image> images = new ArrayList<>();

            /**
             * Nulls every field, both question lists included, except that images gets a new empty
             * list and inspected_At is left as it is.
             */
            public static void Clear() {
                voltage = null;
                hz_Voltage = null;
                kg_Voltage = null;
                pn_Voltage = null;
                description = null;
                engineer_Name = null;
                contact_Num = null;
                emergency_Contact = null;
                site_First_Aid = null;
                location = null;
                order_Num = null;
                site_Induction = null;
                barriers = null;
                machine_Hours = null;
                RAMS = null;
                SOP = null;
                PTW = null;
                AP = null;
                MAP = null;
                HVP = null;
                LWP = null;
                HWP = null;
                WHP = null;
                MEWP = null;
                PPE = null;
                SIP = null;
                TAG = null;
                Group1Questions = null;
                Group2Questions = null;
                customer_Name = null;
                customer_Signature = null;
                customer_Signature_Date = null;
                training_Period = null;
                return_To_Service = null;
                engineer_Signature = null;
                operator_Name = null;
                operator_Signature = null;
                manager_Name = null;
                manager_Signature = null;
                next_Training_Period = null;
                additional_Comments = null;
                images = new ArrayList<>();
            }

            /**
             * Copies each answer into a new SerialisedTraining; the question lists and images are
             * shared by reference, so the snapshot and the statics point at the same list objects.
             */
            public static SerialisedTraining toObject(){
                SerialisedTraining theTraining = new SerialisedTraining();
                theTraining.description = description;
                theTraining.voltage = voltage;
                theTraining.hz_Voltage = hz_Voltage;
                theTraining.kg_Voltage = kg_Voltage;
                theTraining.pn_Voltage = pn_Voltage;
                theTraining.engineer_Name = engineer_Name;
                theTraining.contact_Num = contact_Num;
                theTraining.emergency_Contact = emergency_Contact;
                theTraining.site_First_Aid = site_First_Aid;
                theTraining.location = location;
                theTraining.order_Num = order_Num;
                theTraining.site_Induction = site_Induction;
                theTraining.barriers = barriers;
                theTraining.machine_Hours = machine_Hours;
                theTraining.rams = RAMS;
                theTraining.sop = SOP;
                theTraining.ptw = PTW;
                theTraining.ap = AP;
                theTraining.map = MAP;
                theTraining.hvp = HVP;
                theTraining.lwp = LWP;
                theTraining.hwp = HWP;
                theTraining.whp = WHP;
                theTraining.mewp = MEWP;
                theTraining.ppe = PPE;
                theTraining.sip = SIP;
                theTraining.tag = TAG;
                theTraining.Group1Questions = Group1Questions;
                theTraining.Group2Questions = Group2Questions;
                theTraining.customer_Name = customer_Name;
                theTraining.customer_Signature = customer_Signature;
                theTraining.customer_Signature_Date = customer_Signature_Date;
                theTraining.training_Period = training_Period;
                theTraining.return_To_Service = return_To_Service;
                theTraining.engineer_Signature = engineer_Signature;
                theTraining.operator_Name = operator_Name;
                theTraining.operator_Signature = operator_Signature;
                theTraining.manager_Name = manager_Name;
                theTraining.manager_Signature = manager_Signature;
                theTraining.next_Training_Period = next_Training_Period;
                theTraining.additional_Comments = additional_Comments;
                theTraining.images = images;

                return theTraining;
            }

            /**
             * Replaces every answer with the values from theTraining, nulls included, mapping the
             * lower-case flags back onto their upper-case fields.
             */
            public static void fromObject(SerialisedTraining theTraining) {
                description = theTraining.description;
                voltage = theTraining.voltage;
                hz_Voltage = theTraining.hz_Voltage;
                kg_Voltage = theTraining.kg_Voltage;
                pn_Voltage = theTraining.pn_Voltage;
                engineer_Name = theTraining.engineer_Name;
                contact_Num = theTraining.contact_Num;
                emergency_Contact = theTraining.emergency_Contact;
                site_First_Aid = theTraining.site_First_Aid;
                location = theTraining.location;
                order_Num = theTraining.order_Num;
                site_Induction = theTraining.site_Induction;
                barriers = theTraining.barriers;
                machine_Hours = theTraining.machine_Hours;
                RAMS = theTraining.rams;
                SOP = theTraining.sop;
                PTW = theTraining.ptw;
                AP = theTraining.ap;
                MAP = theTraining.map;
                HVP = theTraining.hvp;
                LWP = theTraining.lwp;
                HWP = theTraining.hwp;
                WHP = theTraining.whp;
                MEWP = theTraining.mewp;
                PPE = theTraining.ppe;
                SIP = theTraining.sip;
                TAG = theTraining.tag;
                Group1Questions = theTraining.Group1Questions;
                Group2Questions = theTraining.Group2Questions;
                customer_Name = theTraining.customer_Name;
                customer_Signature = theTraining.customer_Signature;
                customer_Signature_Date = theTraining.customer_Signature_Date;
                training_Period = theTraining.training_Period;
                return_To_Service = theTraining.return_To_Service;
                engineer_Signature = theTraining.engineer_Signature;
                operator_Name = theTraining.operator_Name;
                operator_Signature = theTraining.operator_Signature;
                manager_Name = theTraining.manager_Name;
                manager_Signature = theTraining.manager_Signature;
                next_Training_Period = theTraining.next_Training_Period;
                additional_Comments = theTraining.additional_Comments;
                images = theTraining.images;
            }
        }

        /**
         * RAMS form state; unlike the other forms here it has no toObject or fromObject, so its
         * answers live only in these statics.
         */
        public static class RAMS {
            public static String client_Order_Num;
            public static String client_Contact;
            public static String site_Contact;
            public static String job_Description;
            public static String estimated_Duration;
            /**
             * Fully qualified because the enclosing nested class is also named RAMS; the bare name
             * here would refer to that nested class instead of the model type.
             */
            public static com.welsazo.advancedengineering.models.RAMS RAMS;
            /**
             * Both lists hold the same question type, so which section a question belongs to is
             * known only from the list that holds it.
             */
            public static ArrayList<RAMS_Question> RiskQuestions = new ArrayList<>();
            public static ArrayList<RAMS_Question> MethodQuestions = new ArrayList<>();

            /**
             * Nulls everything, both question lists included, so new lists must be assigned before
             * questions are added again.
             */
            public static void Clear() {
                client_Order_Num = null;
                client_Contact = null;
                site_Contact = null;
                job_Description = null;
                estimated_Duration = null;
                RAMS = null;
                RiskQuestions = null;
                MethodQuestions = null;
            }
        }

        /**
         * Repair form state; toObject and fromObject carry six fields to and from
         * SerialisedRepair, while inspected_At stays outside them.
         */
        public static class Repair {
            public static String order_Num;
            public static String description_Work;
            public static Boolean return_To_Service;
            public static String parts;
            public static String materials;
            public static String notes;
            public static String inspected_At;

            /**
             * Resets the same six fields that toObject copies; inspected_At is not touched.
             */
            public static void Clear() {
                order_Num = null;
                description_Work = null;
                return_To_Service = null;
                parts = null;
                materials = null;
                notes = null;
            }

            public static SerialisedRepair toObject(){
                SerialisedRepair theRepair = new SerialisedRepair();
                theRepair.order_Num = order_Num;
                theRepair.description_Work = description_Work;
                theRepair.return_To_Service = return_To_Service;
                theRepair.parts = parts;
                theRepair.materials = materials;
                theRepair.notes = notes;

                return theRepair;
            }

            public static void fromObject(SerialisedRepair theRepair) {
                order_Num = theRepair.order_Num;
                description_Work = theRepair.description_Work;
                return_To_Service = theRepair.return_To_Service;
                parts = theRepair.parts;
                materials = theRepair.materials;
                notes = theRepair.notes;
            }
        }

        /**
         * Breakdown form state; parts reuses the Worksheet_Part type for existing parts, while
         * new_Parts holds its own Breakdown_New_Inspection_Part type.
         */
        public static class Breakdown {
            public static String site_Conditions;
            public static String description_Of_Fault;
            public static String repairs_Comments;
            public static Boolean repair_Required;
            public static String time_On_Site;
            public static String inspected_At;
            public static ArrayList<Breakdown_Inspection_Image> images = new ArrayList<>();
            public static ArrayList<Worksheet_Part> parts = new ArrayList<>();
            public static ArrayList<Breakdown_New_Inspection_Part> new_Parts = new ArrayList<>();

            /**
             * Snapshot of the breakdown: the three lists go across by reference, and inspected_At
             * is not included.
             */
            public static SerialisedBreakdown toObject(){
                SerialisedBreakdown theBreakdown = new SerialisedBreakdown();
                theBreakdown.site_Conditions = site_Conditions;
                theBreakdown.description_Of_Fault = description_Of_Fault;
                theBreakdown.repairs_Comments = repairs_Comments;
                theBreakdown.repair_Required = repair_Required;
                theBreakdown.images = images;
                theBreakdown.time_On_Site = time_On_Site;
                theBreakdown.parts = parts;
                theBreakdown.new_Parts = new_Parts;

                return theBreakdown;
            }

            /**
             * Restores the eight converted fields from theBreakdown; a null list there becomes a
             * null list here, replacing the empty ones set at class load or by Clear.
             */
            public static void fromObject(SerialisedBreakdown theBreakdown) {
                site_Conditions = theBreakdown.site_Conditions;
                description_Of_Fault = theBreakdown.description_Of_Fault;
                repairs_Comments = theBreakdown.repairs_Comments;
                repair_Required = theBreakdown.repair_Required;
                images = theBreakdown.images;
                time_On_Site = theBreakdown.time_On_Site;
                parts = theBreakdown.parts;
                new_Parts = theBreakdown.new_Parts;
            }

            /**
             * Every list is replaced by a new empty one rather than null, so images or parts can
             * be added right after Clear without further setup; inspected_At is kept.
             */
            public static void Clear(){
                site_Conditions = null;
                description_Of_Fault = null;
                repairs_Comments = null;
                repair_Required = null;
                images = new ArrayList<>();
                time_On_Site = null;
                parts = new ArrayList<>();
                new_Parts = new ArrayList<>();
            }
        }

        /**
         * Examination record state; it is converted to and from a SerialisedInspection.
         */
        public static class ROTE {
            /**
             * Ids kept as Integer so an unset choice stays null rather than 0.
             */
            public static Integer purpose_Id;
            public static Integer colour_Id;
            public static Boolean first_Examination;
            public static Boolean installed_Correctly;
            public static Boolean in_Accordance;
            public static Boolean after_Occurrence;
            /**
             * String answers sit beside the Boolean ones; both kinds are null until set.
             */
            public static String danger_To_Persons;
            public static String defect_Code;
            public static Boolean immediate_To_Persons;
            public static Boolean become_Danger_To_Persons;
            public static String repair;
            public static String repair_Date;
            public static String inspected_At;

            /**
             * Resets the twelve fields that toObject and fromObject move; inspected_At keeps its
             * value.
             */
            public static void Clear() {
                purpose_Id = null;
                colour_Id = null;
                first_Examination = null;
                installed_Correctly = null;
                in_Accordance = null;
                after_Occurrence = null;
                danger_To_Persons = null;
                defect_Code = null;
                immediate_To_Persons = null;
                become_Danger_To_Persons = null;
                repair = null;
                repair_Date = null;
            }

            /**
             * Every field copied here is an immutable Integer, Boolean or String, so the returned
             * inspection does not change when these statics are later reassigned.
             */
            public static SerialisedInspection toObject(){
                SerialisedInspection theROTE = new SerialisedInspection();
                theROTE.purpose_Id = purpose_Id;
                theROTE.colour_Id = colour_Id;
                theROTE.first_Examination = first_Examination;
                theROTE.installed_Correctly = installed_Correctly;
                theROTE.in_Accordance = in_Accordance;
                theROTE.after_Occurrence = after_Occurrence;
                theROTE.danger_To_Persons = danger_To_Persons;
                theROTE.defect_Code = defect_Code;
                theROTE.immediate_To_Persons = immediate_To_Persons;
                theROTE.become_Danger_To_Persons = become_Danger_To_Persons;
                theROTE.repair = repair;
                theROTE.repair_Date = repair_Date;

                return theROTE;
            }

            /**
             * Copies the twelve fields back from theROTE; a null argument throws
             * NullPointerException at the first access.
             */
            public static void fromObject(SerialisedInspection theROTE) {
                purpose_Id = theROTE.purpose_Id;
                colour_Id = theROTE.colour_Id;
                first_Examination = theROTE.first_Examination;
                installed_Correctly = theROTE.installed_Correctly;
                in_Accordance = theROTE.in_Accordance;
                after_Occurrence = theROTE.after_Occurrence;
                danger_To_Persons = theROTE.danger_To_Persons;
                defect_Code = theROTE.defect_Code;
                immediate_To_Persons = theROTE.immediate_To_Persons;
                become_Danger_To_Persons = theROTE.become_Danger_To_Persons;
                repair = theROTE.repair;
                repair_Date = theROTE.repair_Date;
            }
        }

        /**
         * MEP maintenance form state, converted to SerialisedMEPMaintenance with the same field
         * names, the flags kept in upper case on both sides. It holds three flags the training
         * form lacks: PIP, PRG and PCS.
         */
        public static class MEP_Maintenance {
            public static Integer purpose_Id;
            public static String voltage;
            public static String hz_Voltage;
            public static String kg_Voltage;
            public static String pn_Voltage;
            public static String description_Work;
            public static String engineer_Name;
            public static String contact_Num;
            public static String emergency_Contact;
            public static String site_First_Aid;
            public static String location;
            public static String order_Num;
            public static String site_Induction;
            public static String barriers;
            public static String machine_Hours;
            public static Boolean RAMS;
            public static Boolean SOP;
            public static Boolean PTW;
            public static Boolean AP;
            public static Boolean MAP;
            public static Boolean HVP;
            public static Boolean LWP;
            public static Boolean PIP;
            public static Boolean PRG;
            public static Boolean PCS;
            public static Boolean HWP;
            public static Boolean WHP;
            public static Boolean MEWP;
            public static Boolean PPE;
            public static Boolean SIP;
            public static Boolean TAG;

            /**
             * A single question list, where training uses two groups and crane maintenance three.
             */
            public static ArrayList<MEP_Maintenance_Question> Questions = new ArrayList<>();

            public static String engineer_Signature;
            public static Boolean return_To_Service;
            public static String operator_Name;
            public static String operator_Signature;
            public static String manager_Name;
            public static String manager_Signature;
            public static String additional_Comments;
            public static String inspected_At;
            public static ArrayList<MEP_Maintenance_Inspection_Image> images = new ArrayList<>();

            /**
             * Nulls every field, Questions and purpose_Id included; images alone is replaced by a
             * new empty list, and inspected_At is left unchanged.
             */
            public static void Clear() {
                purpose_Id = null;
                voltage = null;
                hz_Voltage = null;
                kg_Voltage = null;
                pn_Voltage = null;
                description_Work = null;
                engineer_Name = null;
                contact_Num = null;
                emergency_Contact = null;
                site_First_Aid = null;
                location = null;
                order_Num = null;
                site_Induction = null;
                barriers = null;
                machine_Hours = null;
                RAMS = null;
                SOP = null;
                PTW = null;
                AP = null;
                MAP = null;
                HVP = null;
                LWP = null;
                PIP = null;
                PRG = null;
                PCS = null;
                HWP = null;
                WHP = null;
                MEWP = null;
                PPE = null;
                SIP = null;
                TAG = null;
                Questions = null;
                return_To_Service = null;
                engineer_Signature = null;
                operator_Name = null;
                operator_Signature = null;
                manager_Name = null;
                manager_Signature = null;
                additional_Comments = null;
                images = new ArrayList<>();
            }

            /**
             * Builds the snapshot from the current statics, with Questions and images shared by
             * reference rather than copied.
             */
            public static SerialisedMEPMaintenance toObject(){
                SerialisedMEPMaintenance theMEPMaintenance = new SerialisedMEPMaintenance();
                theMEPMaintenance.voltage = voltage;
                theMEPMaintenance.hz_Voltage = hz_Voltage;
                theMEPMaintenance.kg_Voltage = kg_Voltage;
                theMEPMaintenance.pn_Voltage = pn_Voltage;
                theMEPMaintenance.description_Work = description_Work;
                theMEPMaintenance.engineer_Name = engineer_Name;
                theMEPMaintenance.contact_Num = contact_Num;
                theMEPMaintenance.emergency_Contact = emergency_Contact;
                theMEPMaintenance.site_First_Aid = site_First_Aid;
                theMEPMaintenance.location = location;
                theMEPMaintenance.order_Num = order_Num;
                theMEPMaintenance.site_Induction = site_Induction;
                theMEPMaintenance.barriers = barriers;
                theMEPMaintenance.machine_Hours = machine_Hours;
                theMEPMaintenance.RAMS = RAMS;
                theMEPMaintenance.SOP = SOP;
                theMEPMaintenance.PTW = PTW;
                theMEPMaintenance.AP = AP;
                theMEPMaintenance.MAP = MAP;
                theMEPMaintenance.HVP = HVP;
                theMEPMaintenance.LWP = LWP;
                theMEPMaintenance.PIP = PIP;
                theMEPMaintenance.PRG = PRG;
                theMEPMaintenance.PCS = PCS;
                theMEPMaintenance.HWP = HWP;
                theMEPMaintenance.WHP = WHP;
                theMEPMaintenance.MEWP = MEWP;
                theMEPMaintenance.PPE = PPE;
                theMEPMaintenance.SIP = SIP;
                theMEPMaintenance.TAG = TAG;
                theMEPMaintenance.Questions = Questions;
                theMEPMaintenance.return_To_Service = return_To_Service;
                theMEPMaintenance.engineer_Signature = engineer_Signature;
                theMEPMaintenance.operator_Name = operator_Name;
                theMEPMaintenance.operator_Signature = operator_Signature;
                theMEPMaintenance.manager_Name = manager_Name;
                theMEPMaintenance.manager_Signature = manager_Signature;
                theMEPMaintenance.additional_Comments = additional_Comments;
                theMEPMaintenance.images = images;

                return theMEPMaintenance;
            }

            /**
             * Restores answers from theMEPMaintenance, overwriting the current values with
             * whatever it holds, nulls included; the lists become its own instances.
             */
            public static void fromObject(SerialisedMEPMaintenance theMEPMaintenance) {
                voltage = theMEPMaintenance.voltage;
                hz_Voltage = theMEPMaintenance.hz_Voltage;
                kg_Voltage = theMEPMaintenance.kg_Voltage;
                pn_Voltage = theMEPMaintenance.pn_Voltage;
                description_Work = theMEPMaintenance.description_Work;
                engineer_Name = theMEPMaintenance.engineer_Name;
                contact_Num = theMEPMaintenance.contact_Num;
                emergency_Contact = theMEPMaintenance.emergency_Contact;
                site_First_Aid = theMEPMaintenance.site_First_Aid;
                location = theMEPMaintenance.location;
                order_Num = theMEPMaintenance.order_Num;
                site_Induction = theMEPMaintenance.site_Induction;
                barriers = theMEPMaintenance.barriers;
                machine_Hours = theMEPMaintenance.machine_Hours;
                RAMS = theMEPMaintenance.RAMS;
                SOP = theMEPMaintenance.SOP;
                PTW = theMEPMaintenance.PTW;
                AP = theMEPMaintenance.AP;
                MAP = theMEPMaintenance.MAP;
                HVP = theMEPMaintenance.HVP;
                LWP = theMEPMaintenance.LWP;
                PIP = theMEPMaintenance.PIP;
                PRG = theMEPMaintenance.PRG;
                PCS = theMEPMaintenance.PCS;
                HWP = theMEPMaintenance.HWP;
                WHP = theMEPMaintenance.WHP;
                MEWP = theMEPMaintenance.MEWP;
                PPE = theMEPMaintenance.PPE;
                SIP = theMEPMaintenance.SIP;
                TAG = theMEPMaintenance.TAG;
                Questions = theMEPMaintenance.Questions;
                return_To_Service = theMEPMaintenance.return_To_Service;
                engineer_Signature = theMEPMaintenance.engineer_Signature;
                operator_Name = theMEPMaintenance.operator_Name;
                operator_Signature = theMEPMaintenance.operator_Signature;
                manager_Name = theMEPMaintenance.manager_Name;
                manager_Signature = theMEPMaintenance.manager_Signature;
                additional_Comments = theMEPMaintenance.additional_Comments;
                images = theMEPMaintenance.images;
            }
        }

        /**
         * Crane maintenance form: three question lists split by section, customer sign-off, a
         * safe-for-use flag, hhis and images, converted to and from SerialisedCraneMaintenance.
         */
        public static class Crane_Maintenance {
            public static String customer_Name;
            public static String customer_Signature;
            public static String customer_Signature_Date;
            public static String hhis;
            /**
             * Null until answered, giving three states: unset, true and false.
             */
            public static Boolean safe_For_Use;
            public static String inspected_At;
            public static ArrayList<Crane_Maintenance_Question> MechanicalQuestions = new ArrayList<>();
            public static ArrayList<Crane_Maintenance_Question> BrakesQuestions = new ArrayList<>();
            public static ArrayList<Crane_Maintenance_Question> ElectricalQuestions = new ArrayList<>();

            public static ArrayList<Crane_Maintenance_Inspection_Image> images = new ArrayList<>();

            /**
             * The three question lists and images are handed over by reference, not copied, so the
             * snapshot sees later changes to their contents.
             */
            public static SerialisedCraneMaintenance toObject(){
                SerialisedCraneMaintenance theCraneMaintenance = new SerialisedCraneMaintenance();
                theCraneMaintenance.MechanicalQuestions = MechanicalQuestions;
                theCraneMaintenance.BrakesQuestions = BrakesQuestions;
                theCraneMaintenance.ElectricalQuestions = ElectricalQuestions;
                theCraneMaintenance.customer_Name = customer_Name;
                theCraneMaintenance.customer_Signature = customer_Signature;
                theCraneMaintenance.customer_Signature_Date = customer_Signature_Date;
                theCraneMaintenance.images = images;
                theCraneMaintenance.hhis = hhis;
                theCraneMaintenance.safe_For_Use = safe_For_Use;

                return theCraneMaintenance;
            }

            /**
             * Restores all nine converted fields; a null theCraneMaintenance throws
             * NullPointerException at the first read.
             */
            public static void fromObject(SerialisedCraneMaintenance theCraneMaintenance) {
                MechanicalQuestions = theCraneMaintenance.MechanicalQuestions;
                BrakesQuestions = theCraneMaintenance.BrakesQuestions;
                ElectricalQuestions = theCraneMaintenance.ElectricalQuestions;
                customer_Name = theCraneMaintenance.customer_Name;
                customer_Signature = theCraneMaintenance.customer_Signature;
                customer_Signature_Date = theCraneMaintenance.customer_Signature_Date;
                images = theCraneMaintenance.images;
                hhis = theCraneMaintenance.hhis;
                safe_For_Use = theCraneMaintenance.safe_For_Use;
            }

            /**
             * Leaves the three question lists null but replaces images with a new empty list;
             * inspected_At is untouched.
             */
            public static void Clear() {
                MechanicalQuestions = null;
                BrakesQuestions = null;
                ElectricalQuestions = null;
                customer_Name = null;
                customer_Signature = null;
                customer_Signature_Date = null;
                images = new ArrayList<>();
                hhis = null;
                safe_For_Use = null;
            }
        }
    }

    // Returns the first non-paused activity, read through ActivityThread's private fields
    public static Activity getActivity() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
        // Loads the framework's ActivityThread class by name, since it is not part of the public
        // SDK and cannot be referenced directly.
        Class activityThreadClass = Class.forName("android.app.ActivityThread");
        // currentActivityThread is static, so invoke takes null as its receiver; the result is the
        // thread object of this process.
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        // getDeclaredField finds the private field; setAccessible is needed before reading it,
        // otherwise get throws IllegalAccessException.
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        // Unchecked cast: the map values are the framework's per-activity records, handled here
        // only through reflection.
        Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
        // A null map leaves no record to inspect, so no activity is returned.
        if(activities == null)
            return null;
        // Returns the first record in the map's iteration order whose paused flag is false; when
        // several are unpaused, that order alone decides which one comes back.
        for (Object activityRecord : activities.values()) {
            Class activityRecordClass = activityRecord.getClass();
            // Looked up on each record's runtime class; if the field is absent,
            // NoSuchFieldException goes to the caller instead of a null result.
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                // Reads the Activity held by that record and returns it at once, ending the
                // search.
                Activity activity = (Activity) activityField.get(activityRecord);
                return activity;
            }
        }
        // Reached when the map is empty or every record is paused.
        return null;
    }
}
