/*
 * Keeps an on-device SQLite database and synchronises it with a remote server. The constructor
 * fills public static table-helper fields that this class and its callers use to reach each table,
 * and onCreate builds the schema and seeds a last-fetched time for every table that is pulled from
 * the server. Update runs one full pass: it first posts rows queued on the device, marking them
 * synced or deleting them, then pulls each reference table changed since its stored time and
 * upserts the results inside one transaction per table. The server time read before each pull
 * becomes that table's new stored time, and any exception stops the pass, hides the progress popup
 * and clears the service's update flags.
 */
package com.welsazo.advancedengineering;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welsazo.advancedengineering.db.DB_Breakdown_Common_Faults;
import com.welsazo.advancedengineering.db.DB_Breakdown_Inspections;
import com.welsazo.advancedengineering.db.DB_Breakdown_Parts;
import com.welsazo.advancedengineering.db.DB_Categories;
import com.welsazo.advancedengineering.db.DB_Colours;
import com.welsazo.advancedengineering.db.DB_Companies;
import com.welsazo.advancedengineering.db.DB_Crane_Maintenance_Inspections;
import com.welsazo.advancedengineering.db.DB_Crane_Maintenance_Questions;
import com.welsazo.advancedengineering.db.DB_Equipment;
import com.welsazo.advancedengineering.db.DB_Inspections;
import com.welsazo.advancedengineering.db.DB_Location_Inspection;
import com.welsazo.advancedengineering.db.DB_Location_Inspection_Equip;
import com.welsazo.advancedengineering.db.DB_Location_Inspection_Users;
import com.welsazo.advancedengineering.db.DB_Locations;
import com.welsazo.advancedengineering.db.DB_MEP_Maintenance_Inspections;
import com.welsazo.advancedengineering.db.DB_MEP_Maintenance_Questions;
import com.welsazo.advancedengineering.db.DB_Manufacturers;
import com.welsazo.advancedengineering.db.DB_Purpose_Of_Examination;
import com.welsazo.advancedengineering.db.DB_RAMS;
import com.welsazo.advancedengineering.db.DB_RAMS_Questions;
import com.welsazo.advancedengineering.db.DB_Repair_Inspections;
import com.welsazo.advancedengineering.db.DB_Settings;
import com.welsazo.advancedengineering.db.DB_Training_Inspections;
import com.welsazo.advancedengineering.db.DB_Training_Questions;
import com.welsazo.advancedengineering.db.DB_Update_Times;
import com.welsazo.advancedengineering.db.DB_Users;
import com.welsazo.advancedengineering.db.DB_Worksheet_Parts;
import com.welsazo.advancedengineering.db.DB_Worksheets;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.db.service.IReceiver;
import com.welsazo.advancedengineering.helpers.JSONHttpClient;
import com.welsazo.advancedengineering.models.Breakdown_Common_Fault;
import com.welsazo.advancedengineering.models.Breakdown_Inspection;
import com.welsazo.advancedengineering.models.Breakdown_Part;
import com.welsazo.advancedengineering.models.Category;
import com.welsazo.advancedengineering.models.Colour;
import com.welsazo.advancedengineering.models.Company;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question_Category;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question_Response;
import com.welsazo.advancedengineering.models.Equipment;
import com.welsazo.advancedengineering.models.Inspection;
import com.welsazo.advancedengineering.models.Location;
import com.welsazo.advancedengineering.models.Location_Inspection;
import com.welsazo.advancedengineering.models.Location_Inspection_Equip;
import com.welsazo.advancedengineering.models.Location_Inspection_User;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question_Common_Fault;
import com.welsazo.advancedengineering.models.Manufacturer;
import com.welsazo.advancedengineering.models.Purpose_Of_Examination;
import com.welsazo.advancedengineering.models.RAMS;
import com.welsazo.advancedengineering.models.RAMS_Question;
import com.welsazo.advancedengineering.models.Repair_Inspection;
import com.welsazo.advancedengineering.models.Setting;
import com.welsazo.advancedengineering.models.Training_Inspection;
import com.welsazo.advancedengineering.models.Training_Question;
import com.welsazo.advancedengineering.models.User;
import com.welsazo.advancedengineering.models.Worksheet;
import com.welsazo.advancedengineering.models.Worksheet_Part;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file does not exist
 * yet and onUpgrade when DATABASE_VERSION is higher than the version recorded in the file.
 */
public class MySQLHelper extends SQLiteOpenHelper {
    /**
     * The framework opens, or creates, the database file under this name.
     */
    private static final String DATABASE_NAME = "AdvancedEngineering";
    /**
     * Recorded in the file when it is created; raising it makes the framework call onUpgrade on
     * the next open, and lowering it makes that open fail through the default onDowngrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The table helpers are static, so every MySQLHelper shares one set, and each constructor call
     * replaces all of them with new instances. Code that reaches them through an instance, such as
     * Shared.db.DB_Equipment in the send methods, reads these same static fields.
     */
    public static DB_Update_Times DB_Update_Times;
    public static DB_Settings DB_Settings;
    public static DB_Users DB_Users;
    public static DB_Companies DB_Companies;
    public static DB_Locations DB_Locations;
    public static DB_Categories DB_Categories;
    public static DB_Manufacturers DB_Manufacturers;
    public static DB_Colours DB_Colours;
    public static DB_Purpose_Of_Examination DB_Purpose_Of_Examination;
    public static DB_Equipment DB_Equipment;
    public static DB_Location_Inspection_Users DB_Location_Inspection_Users;
    public static DB_Location_Inspection_Equip DB_Location_Inspection_Equip;
    public static DB_Location_Inspection DB_Location_Inspection;
    public static DB_Inspections DB_Inspections;
    public static DB_MEP_Maintenance_Questions DB_MEP_Maintenance_Questions;
    public static DB_MEP_Maintenance_Inspections DB_MEP_Maintenance_Inspections;
    public static DB_Repair_Inspections DB_Repair_Inspections;
    public static DB_Training_Questions DB_Training_Questions;
    public static DB_Training_Inspections DB_Training_Inspections;
    public static DB_Crane_Maintenance_Questions DB_Crane_Maintenance_Questions;
    public static DB_Crane_Maintenance_Inspections DB_Crane_Maintenance_Inspections;
    public static DB_Breakdown_Parts DB_Breakdown_Parts;
    public static DB_Breakdown_Common_Faults DB_Breakdown_Common_Faults;
    public static DB_Breakdown_Inspections  DB_Breakdown_Inspections;
    public static DB_RAMS_Questions DB_RAMS_Questions;
    public static DB_RAMS DB_RAMS;
    public static DB_Worksheet_Parts DB_Worksheet_Parts;
    public static DB_Worksheets DB_Worksheets;

    /**
     * Static, so only the receiver of the most recent Update call is kept; it may be null, and
     * then no popup is shown or hidden.
     */
    private static IReceiver currentReceiver;

    /**
     * Passing a null cursor factory gives the default cursors. The super constructor does not open
     * the file, so onCreate runs only later, on the first getReadableDatabase or
     * getWritableDatabase call, by which time every static helper below has been assigned.
     */
    public MySQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        DB_Update_Times = new DB_Update_Times();
        DB_Settings = new DB_Settings();
        DB_Users = new DB_Users();
        DB_Companies = new DB_Companies();
        DB_Locations = new DB_Locations();
        DB_Categories = new DB_Categories();
        DB_Manufacturers = new DB_Manufacturers();
        DB_Colours = new DB_Colours();
        DB_Purpose_Of_Examination = new DB_Purpose_Of_Examination();
        DB_Equipment = new DB_Equipment();
        DB_Location_Inspection_Users = new DB_Location_Inspection_Users();
        DB_Location_Inspection_Equip = new DB_Location_Inspection_Equip();
        DB_Location_Inspection = new DB_Location_Inspection();
        DB_Inspections = new DB_Inspections();
        DB_MEP_Maintenance_Questions = new DB_MEP_Maintenance_Questions();
        DB_MEP_Maintenance_Inspections = new DB_MEP_Maintenance_Inspections();
        DB_Repair_Inspections = new DB_Repair_Inspections();
        DB_Training_Questions = new DB_Training_Questions();
        DB_Training_Inspections = new DB_Training_Inspections();
        DB_Crane_Maintenance_Questions = new DB_Crane_Maintenance_Questions();
        DB_Crane_Maintenance_Inspections = new DB_Crane_Maintenance_Inspections();
        DB_Breakdown_Parts = new DB_Breakdown_Parts();
        DB_Breakdown_Common_Faults = new DB_Breakdown_Common_Faults();
        DB_Breakdown_Inspections = new DB_Breakdown_Inspections();
        DB_RAMS_Questions = new DB_RAMS_Questions();
        DB_RAMS = new DB_RAMS();
        DB_Worksheet_Parts = new DB_Worksheet_Parts();
        DB_Worksheets = new DB_Worksheets();
    }

    /**
     * Runs once, inside the framework's own transaction, when the database file is first created.
     * A table that gets no initData row here is only ever pushed by Update and never pulled. Each
     * seeded time is an early fixed value, so the first pull of each table asks the server for
     * every row it has changed since then.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Created first because every later initData call writes a row into this table.
        database.execSQL(DB_Update_Times.CREATE_UPDATETIMES_TABLE);

        // Seeds one Settings row named Authorised with value "0", handing the onCreate handle to
        // DB_Settings.Add; the helper is still opening at this point, so calling
        // getWritableDatabase from inside onCreate would throw.
        database.execSQL(DB_Settings.CREATE_TABLE);
        Setting auth = new Setting();
        auth.Setting = "Authorised";
        auth.Value = "0";
        DB_Settings.Add(database,auth);

        database.execSQL(DB_Users.CREATE_TABLE);
        // The key written here must match, character for character, the key the matching get
        // method passes to getLastUpdateTime and updateData, for example "Users" in getUsers.
        DB_Update_Times.initData(database,"Users", "1940-01-01 00:00:00");

        database.execSQL(DB_Companies.CREATE_TABLE);
        DB_Update_Times.initData(database,"Companies", "1940-01-01 00:00:00");

        database.execSQL(DB_Locations.CREATE_TABLE);
        DB_Update_Times.initData(database,"Locations", "1940-01-01 00:00:00");

        database.execSQL(DB_Categories.CREATE_TABLE);
        DB_Update_Times.initData(database,"Categories", "1940-01-01 00:00:00");

        database.execSQL(DB_Manufacturers.CREATE_TABLE);
        DB_Update_Times.initData(database,"Manufacturers", "1940-01-01 00:00:00");

        database.execSQL(DB_Colours.CREATE_TABLE);
        DB_Update_Times.initData(database,"Colours", "1940-01-01 00:00:00");

        database.execSQL(DB_Purpose_Of_Examination.CREATE_TABLE);
        DB_Update_Times.initData(database,"Purpose_Of_Examination", "1940-01-01 00:00:00");

        database.execSQL(DB_Equipment.CREATE_TABLE);
        DB_Update_Times.initData(database,"Equipment", "1940-01-01 00:00:00");

        database.execSQL(DB_Location_Inspection_Users.CREATE_TABLE);
        DB_Update_Times.initData(database,"Location_Inspection_Users", "1940-01-01 00:00:00");

        database.execSQL(DB_Location_Inspection_Equip.CREATE_TABLE);
        DB_Update_Times.initData(database,"Location_Inspection_Equip", "1940-01-01 00:00:00");

        database.execSQL(DB_Location_Inspection.CREATE_TABLE);
        DB_Update_Times.initData(database,"Location_Inspection", "1940-01-01 00:00:00");

        // Inspection tables and their image tables get no update-time row: rows are created on the
        // device and removed by the matching send method once the server accepts them.
        database.execSQL(DB_Inspections.CREATE_TABLE);
        database.execSQL(DB_Inspections.CREATE_TABLE_IMAGES);

        database.execSQL(DB_MEP_Maintenance_Questions.CREATE_TABLE);
        DB_Update_Times.initData(database,"MEP_Maintenance_Questions", "1940-01-01 00:00:00");
        // Common faults live in a second table owned by the MEP questions helper and have their
        // own time key, so getMEPMaintenanceCommonFaults tracks them apart from the questions.
        database.execSQL(DB_MEP_Maintenance_Questions.CREATE_TABLE_FAULTS);
        DB_Update_Times.initData(database,"MEP_Maintenance_Question_Common_Faults", "1940-01-01 00:00:00");

        // Four tables per MEP inspection: the inspection, its answered questions, images of the
        // inspection and images attached to individual questions; sendMEPMaintenanceInspections
        // removes all four for an accepted inspection.
        database.execSQL(DB_MEP_Maintenance_Inspections.CREATE_TABLE);
        database.execSQL(DB_MEP_Maintenance_Inspections.CREATE_TABLE_QUESTIONS);
        database.execSQL(DB_MEP_Maintenance_Inspections.CREATE_TABLE_IMAGES);
        database.execSQL(DB_MEP_Maintenance_Inspections.CREATE_TABLE_QUESTION_IMAGES);

        database.execSQL(DB_Repair_Inspections.CREATE_TABLE);
        database.execSQL(DB_Repair_Inspections.CREATE_TABLE_IMAGES);

        database.execSQL(DB_Training_Questions.CREATE_TABLE);
        DB_Update_Times.initData(database,"Training_Questions", "1940-01-01 00:00:00");

        database.execSQL(DB_Training_Inspections.CREATE_TABLE);
        database.execSQL(DB_Training_Inspections.CREATE_TABLE_QUESTIONS);
        database.execSQL(DB_Training_Inspections.CREATE_TABLE_IMAGES);

        database.execSQL(DB_Crane_Maintenance_Questions.CREATE_TABLE);
        DB_Update_Times.initData(database,"Crane_Maintenance_Questions", "1940-01-01 00:00:00");
        // Categories and responses are stored by the crane questions helper but keep separate time
        // keys, matching the two separate pulls in Update.
        database.execSQL(DB_Crane_Maintenance_Questions.CREATE_TABLE_CATEGORIES);
        DB_Update_Times.initData(database,"Crane_Maintenance_Question_Categories", "1940-01-01 00:00:00");
        database.execSQL(DB_Crane_Maintenance_Questions.CREATE_TABLE_RESPONSES);
        DB_Update_Times.initData(database,"Crane_Maintenance_Question_Responses", "1940-01-01 00:00:00");

        database.execSQL(DB_Crane_Maintenance_Inspections.CREATE_TABLE);
        database.execSQL(DB_Crane_Maintenance_Inspections.CREATE_TABLE_QUESTIONS);
        database.execSQL(DB_Crane_Maintenance_Inspections.CREATE_TABLE_IMAGES);
        database.execSQL(DB_Crane_Maintenance_Inspections.CREATE_TABLE_QUESTION_IMAGES);

        database.execSQL(DB_Breakdown_Parts.CREATE_TABLE);
        DB_Update_Times.initData(database,"Breakdown_Parts", "1940-01-01 00:00:00");

        database.execSQL(DB_Breakdown_Common_Faults.CREATE_TABLE);
        DB_Update_Times.initData(database,"Breakdown_Common_Faults", "1940-01-01 00:00:00");

        // Breakdown inspections keep existing parts and new parts in two tables, both keyed by the
        // inspection id, plus an image table.
        database.execSQL(DB_Breakdown_Inspections.CREATE_TABLE);
        database.execSQL(DB_Breakdown_Inspections.CREATE_TABLE_PARTS);
        database.execSQL(DB_Breakdown_Inspections.CREATE_TABLE_NEW_PARTS);
        database.execSQL(DB_Breakdown_Inspections.CREATE_TABLE_IMAGES);

        database.execSQL(DB_RAMS_Questions.CREATE_TABLE);
        DB_Update_Times.initData(database,"RAMS_Questions", "1940-01-01 00:00:00");

        // RAMS is both pushed and pulled, so unlike the other inspection-style tables it also gets
        // an update-time row, written once its three tables exist.
        database.execSQL(DB_RAMS.CREATE_TABLE);
        database.execSQL(DB_RAMS.CREATE_TABLE_QUESTIONS);
        database.execSQL(DB_RAMS.CREATE_TABLE_IMAGES);
        DB_Update_Times.initData(database,"RAMS", "1940-01-01 00:00:00");

        database.execSQL(DB_Worksheet_Parts.CREATE_TABLE);
        DB_Update_Times.initData(database,"Worksheet_Parts", "1940-01-01 00:00:00");

        // Worksheets follow the breakdown layout, with existing-part, new-part and image tables
        // keyed by worksheet id; none of them gets a time key.
        database.execSQL(DB_Worksheets.CREATE_TABLE);
        database.execSQL(DB_Worksheets.CREATE_TABLE_PARTS);
        database.execSQL(DB_Worksheets.CREATE_TABLE_NEW_PARTS);
        database.execSQL(DB_Worksheets.CREATE_TABLE_IMAGES);
    }

    /**
     * Called by the framework only when the stored version is lower than DATABASE_VERSION; with
     * the version at 1 it does not run for any database this class creates. It ignores oldVersion
     * and newVersion and drops each table listed below if it is present, so any cached or queued
     * rows in those tables are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drop older table if existed
        database.execSQL("DROP TABLE IF EXISTS " + DB_Update_Times.TABLE_UPDATETIMES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Users.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Companies.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Locations.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Categories.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Manufacturers.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Colours.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Purpose_Of_Examination.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Equipment.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Location_Inspection_Users.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Location_Inspection_Equip.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Location_Inspection.TABLE_NAME);

        // IF EXISTS keeps each statement from failing when a table is already missing, so the
        // drops run in any order and on any partial schema.
        database.execSQL("DROP TABLE IF EXISTS " + DB_Inspections.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Inspections.TABLE_NAME_IMAGES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_MEP_Maintenance_Questions.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_MEP_Maintenance_Questions.TABLE_NAME_FAULTS);

        database.execSQL("DROP TABLE IF EXISTS " + DB_MEP_Maintenance_Inspections.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_MEP_Maintenance_Inspections.TABLE_NAME_QUESTIONS);
        database.execSQL("DROP TABLE IF EXISTS " + DB_MEP_Maintenance_Inspections.TABLE_NAME_IMAGES);
        database.execSQL("DROP TABLE IF EXISTS " + DB_MEP_Maintenance_Inspections.TABLE_NAME_QUESTION_IMAGES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Repair_Inspections.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Repair_Inspections.TABLE_NAME_IMAGES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Training_Questions.TABLE_NAME);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Training_Inspections.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Training_Inspections.TABLE_NAME_QUESTIONS);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Training_Inspections.TABLE_NAME_IMAGES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Crane_Maintenance_Questions.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Crane_Maintenance_Questions.TABLE_NAME_CATEGORIES);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Crane_Maintenance_Questions.TABLE_NAME_RESPONSES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Crane_Maintenance_Inspections.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Crane_Maintenance_Inspections.TABLE_NAME_QUESTIONS);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Crane_Maintenance_Inspections.TABLE_NAME_IMAGES);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Crane_Maintenance_Inspections.TABLE_NAME_QUESTION_IMAGES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Breakdown_Parts.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Breakdown_Common_Faults.TABLE_NAME);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Breakdown_Inspections.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Breakdown_Inspections.TABLE_NAME_PARTS);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Breakdown_Inspections.TABLE_NAME_NEW_PARTS);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Breakdown_Inspections.TABLE_NAME_IMAGES);

        database.execSQL("DROP TABLE IF EXISTS " + DB_RAMS_Questions.TABLE_NAME);

        database.execSQL("DROP TABLE IF EXISTS " + DB_RAMS.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_RAMS.TABLE_NAME_QUESTIONS);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Worksheet_Parts.TABLE_NAME);

        database.execSQL("DROP TABLE IF EXISTS " + DB_Worksheets.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Worksheets.TABLE_NAME_PARTS);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Worksheets.TABLE_NAME_NEW_PARTS);
        database.execSQL("DROP TABLE IF EXISTS " + DB_Worksheets.TABLE_NAME_IMAGES);
    }

    /**
     * Runs one sync pass on the calling thread: every network call and database write happens
     * inline, so the method returns only when the pass has finished or failed. Pushes come before
     * pulls, so rows queued on the device are posted before server copies of the same records are
     * upserted over them.
     */
    public void Update(IReceiver receiver) {
        // Saved in the shared static field, which both the success path and the failure path read
        // again to hide the popup.
        currentReceiver = receiver;
        try {
            // The popup is shown before the first network call and hidden on both exits below, so
            // a receiver always sees a matching hide.
            if (currentReceiver != null) {
                currentReceiver.showPopup();
            }

            // The handle comes from the shared Shared.db helper, not from this instance; it is
            // passed to every step, while the send methods take their own handle from Shared.db
            // for their writes.
            SQLiteDatabase database = Shared.db.getWritableDatabase();
            // When a post reports failure, the row is left unchanged here and is offered again by
            // getForSync on a later pass.
            sendEquipment(database);
            sendLocationInspections(database);
            sendLocationInspectionUsers(database);
            sendLocationInspectionEquip(database);
            sendRAMS(database);
            sendInspections(database);
            sendMEPMaintenanceInspections(database);
            sendRepairInspections(database);
            sendTrainingInspections(database);
            sendCraneMaintenanceInspections(database);
            sendBreakdownInspections(database);
            sendWorksheets(database);

            // Each pull contacts the server twice, once for the time and once for the data, and
            // commits on its own, so if a later pull throws, the tables pulled earlier keep their
            // new rows and stored times.
            getUsers(database);
            getCompanies(database);
            getLocations(database);
            getCategories(database);
            getManufacturers(database);
            getColours(database);
            getPurposeOfExamination(database);
            getEquipment(database);
            getLocationInspectionUsers(database);
            getLocationInspectionEquip(database);
            // Runs after the user and equipment pulls, so child rows pulled in this same pass for
            // a job the server has closed are removed again by this step.
            getLocationInspections(database);
            getMEPMaintenanceCommonFaults(database);
            getMEPMaintenanceQuestions(database);
            getTrainingQuestions(database);
            getCraneMaintenanceQuestions(database);
            getCraneMaintenanceQuestionCategories(database);
            getCraneMaintenanceQuestionResponses(database);
            getBreakdownParts(database);
            getBreakdownCommonFaults(database);
            getRAMSQuestions(database);
            getRAMS(database);
            getWorksheetParts(database);

            // Reached only when every step finished without throwing.
            if (currentReceiver != null) {
                currentReceiver.hidePopup();
            }
            // This path clears UpdateNow only; the failure path below also clears IsUpdating.
            DatabaseService.UpdateNow = false;
        } catch (Exception ex) {
            if (currentReceiver != null) {
                currentReceiver.hidePopup();
            }
            DatabaseService.IsUpdating = false;
            DatabaseService.UpdateNow = false;
        }
    }

    /**
     * Reads the server's clock as text, so that stored times come from the server rather than from
     * the device.
     */
    private String getServerTime() throws UnsupportedEncodingException {
        String url = "utility/getservertime";

        // The path is relative, unlike the full addresses the send methods build from Shared.URL.
        String res = Shared.GET(url);
        // Drops the first and last characters, so a body sent as a quoted string loses its quotes:
        // a body of "X" with its quotes becomes X. A body of length 2 gives an empty string, and a
        // shorter one makes substring throw StringIndexOutOfBoundsException, which ends the pass
        // through Update's catch.
        String serverTime = res.substring(1, res.length() - 1);
        return serverTime;
    }

    /**
     * Posts each equipment row from getForSync in its own request. A successful post only clears
     * the row's toBeSynced flag and keeps the row as cached equipment, whereas the
     * inspection-style sends delete their rows outright.
     */
    public void sendEquipment(SQLiteDatabase database) {
        ArrayList<Equipment> equipments = Shared.db.DB_Equipment.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "equipment/post";
        // An empty list from getForSync means no requests are made and the method returns at once.
        for (Equipment equipment : equipments) {
            boolean result = httpClient.PostObject(url, equipment, Equipment.class);
            if (result) {
                // execSQL runs this UPDATE outside any explicit transaction, so each acknowledged
                // row is committed at once and a later failure in the pass does not undo it.
                Shared.db.getWritableDatabase().execSQL("UPDATE equipment SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(equipment.id)});
            }
        }
    }

    /**
     * Any non-empty reply from PostObjectWithResponse counts as acceptance; the reply's content is
     * not otherwise used. On acceptance the inspection and its images are deleted, so a row is
     * posted again on a later pass only when the reply was empty.
     */
    public void sendInspections(SQLiteDatabase database) {
        ArrayList<Inspection> inspections = Shared.db.DB_Inspections.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "inspection/post";
        for (Inspection inspection : inspections) {
            String id = httpClient.PostObjectWithResponse(url, inspection, Inspection.class);
            if (!id.isEmpty()) {
                // Both deletes are keyed by the local inspection id, so deleting the inspection
                // row first still leaves its images findable for the second delete.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM inspections WHERE id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM inspection_Images WHERE inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
            }
        }
    }

    /**
     * Runs before getLocationInspections in the same pass, so a job changed on the device reaches
     * the server before the pull handles the server's copy of it.
     */
    public void sendLocationInspections(SQLiteDatabase database) {
        ArrayList<Location_Inspection> inspections = Shared.db.DB_Location_Inspection.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "locationinspection/post";
        for (Location_Inspection inspection : inspections) {
            boolean result = httpClient.PostObject(url, inspection, Location_Inspection.class);
            if (result) {
                // The row is kept with its flag cleared; getLocationInspections later in the pass
                // may update it or, for a completed or deleted job, remove it.
                Shared.db.getWritableDatabase().execSQL("UPDATE location_Inspections SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(inspection.id)});
            }
        }
    }

    /**
     * Acknowledged rows are matched here by their local id, while getLocationInspectionUsers
     * matches rows of this table by location inspection and tablet user instead.
     */
    public void sendLocationInspectionUsers(SQLiteDatabase database) {
        ArrayList<Location_Inspection_User> entries = Shared.db.DB_Location_Inspection_Users.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "locationinspection/postuser";
        for (Location_Inspection_User entry : entries) {
            boolean result = httpClient.PostObject(url, entry, Location_Inspection_User.class);
            if (result) {
                // Only the flag changes, so the assignment stays on the device until a pull
                // removes its job.
                Shared.db.getWritableDatabase().execSQL("UPDATE location_Inspection_Users SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(entry.id)});
            }
        }
    }

    /**
     * Posts each queued equipment-to-job link to the postequip endpoint and keeps acknowledged
     * rows with their flag cleared, the same way sendLocationInspectionUsers does.
     */
    public void sendLocationInspectionEquip(SQLiteDatabase database) {
        ArrayList<Location_Inspection_Equip> locationInspectionEquips = Shared.db.DB_Location_Inspection_Equip.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "locationinspection/postequip";
        for (Location_Inspection_Equip locationInspectionEquip : locationInspectionEquips) {
            boolean result = httpClient.PostObject(url, locationInspectionEquip, Location_Inspection_Equip.class);
            if (result) {
                Shared.db.getWritableDatabase().execSQL("UPDATE location_Inspection_Equip SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(locationInspectionEquip.id)});
            }
        }
    }

    /**
     * Removes an accepted inspection's whole local tree in four deletes, whose order matters for
     * the first two.
     */
    private void sendMEPMaintenanceInspections(SQLiteDatabase database) {
        ArrayList<MEP_Maintenance_Inspection> inspections = Shared.db.DB_MEP_Maintenance_Inspections.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "mepmaintenanceinspection/post";
        for (MEP_Maintenance_Inspection inspection : inspections) {
            // An empty reply leaves all four tables untouched, so the inspection is offered again
            // on the next pass.
            String id = httpClient.PostObjectWithResponse(url, inspection, MEP_Maintenance_Inspection.class);
            if (!id.isEmpty()) {
                // Question images are found through a subquery on the question rows, so this
                // delete must run while those questions still exist; deleting the questions first
                // would leave these images behind.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM mep_Maintenance_Inspection_Question_Images WHERE mep_Maintenance_Inspection_Question_Images.mep_Maintenance_Inspection_Question_Id IN ( SELECT mep_Maintenance_Inspection_Questions.id FROM mep_Maintenance_Inspection_Questions WHERE mep_Maintenance_Inspection_Questions.mep_Maintenance_Inspection_Id = ?)", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM mep_Maintenance_Inspection_Questions WHERE mep_Maintenance_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM mep_Maintenance_Inspections WHERE id = ?", new String[]{String.valueOf(inspection.id)});
                // Inspection-level images are keyed by the inspection id directly, so deleting
                // them after the inspection row still finds them.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM mep_Maintenance_Inspection_Images WHERE mep_Maintenance_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
            }
        }
    }

    /**
     * Repair inspections have only an image table besides the inspection itself, so two deletes
     * clear an accepted one.
     */
    private void sendRepairInspections(SQLiteDatabase database) {
        ArrayList<Repair_Inspection> inspections = Shared.db.DB_Repair_Inspections.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "repairinspection/post";
        for (Repair_Inspection inspection : inspections) {
            String id = httpClient.PostObjectWithResponse(url, inspection, Repair_Inspection.class);
            if (!id.isEmpty()) {
                // Both deletes use the local inspection id, not the id returned by the server.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM repair_Inspections WHERE id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM repair_Inspection_Images WHERE repair_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
            }
        }
    }

    /**
     * Training inspections keep answered questions and images keyed by the inspection id; there
     * are no per-question images, so no subquery delete is needed.
     */
    private void sendTrainingInspections(SQLiteDatabase database) {
        ArrayList<Training_Inspection> inspections = Shared.db.DB_Training_Inspections.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "traininginspection/post";
        for (Training_Inspection inspection : inspections) {
            String id = httpClient.PostObjectWithResponse(url, inspection, Training_Inspection.class);
            if (!id.isEmpty()) {
                // Each delete filters by training_Inspection_Id or id directly, so the three
                // statements would remove the same rows in any order.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM training_Inspection_Questions WHERE training_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM training_Inspections WHERE id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM training_Inspection_Images WHERE training_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});

            }
        }
    }

    /**
     * Follows the same four-delete sequence as the MEP send, against the crane tables.
     */
    private void sendCraneMaintenanceInspections(SQLiteDatabase database) {
        ArrayList<Crane_Maintenance_Inspection> inspections = Shared.db.DB_Crane_Maintenance_Inspections.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "cranemaintenanceinspection/post";
        for (Crane_Maintenance_Inspection inspection : inspections) {
            String id = httpClient.PostObjectWithResponse(url, inspection, Crane_Maintenance_Inspection.class);
            if (!id.isEmpty()) {
                // As in the MEP send, the subquery needs the question rows, so this delete runs
                // before the questions are removed.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM crane_Maintenance_Inspection_Question_Images WHERE crane_Maintenance_Inspection_Question_Images.crane_Maintenance_Inspection_Question_Id IN ( SELECT crane_Maintenance_Inspection_Questions.id FROM crane_Maintenance_Inspection_Questions WHERE crane_Maintenance_Inspection_Questions.crane_Maintenance_Inspection_Id = ?)", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM crane_Maintenance_Inspection_Questions WHERE crane_Maintenance_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM crane_Maintenance_Inspections WHERE id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM crane_Maintenance_Inspection_Images WHERE crane_Maintenance_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
            }
        }
    }

    /**
     * Deletes both part tables, existing parts and new parts, before the inspection and its
     * images.
     */
    private void sendBreakdownInspections(SQLiteDatabase database) {
        ArrayList<Breakdown_Inspection> inspections = Shared.db.DB_Breakdown_Inspections.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "breakdowninspection/post";
        for (Breakdown_Inspection inspection : inspections) {
            String id = httpClient.PostObjectWithResponse(url, inspection, Breakdown_Inspection.class);
            if (!id.isEmpty()) {
                // Every delete here filters by the breakdown inspection id alone, so each runs
                // independently of the others.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM breakdown_Inspection_Part WHERE breakdown_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM breakdown_New_Inspection_Part WHERE breakdown_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM breakdown_Inspections WHERE id = ?", new String[]{String.valueOf(inspection.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM breakdown_Inspection_Images WHERE breakdown_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});
            }
        }
    }

    /**
     * RAMS rows are kept after posting, as equipment rows are, and getRAMS later in the same pass
     * may overwrite them with the server's copy.
     */
    public void sendRAMS(SQLiteDatabase database) {
        ArrayList<RAMS> ramses = Shared.db.DB_RAMS.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "rams/post";
        for (RAMS rams : ramses) {
            boolean result = httpClient.PostObject(url, rams, RAMS.class);
            if (result) {
                // The flag is cleared only on a successful post; a failed one leaves it set for
                // the next pass.
                Shared.db.getWritableDatabase().execSQL("UPDATE rams SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(rams.id)});
            }
        }
    }

    /**
     * Worksheets are removed locally once the server replies with a non-empty response, along with
     * both part tables and their images.
     */
    public void sendWorksheets(SQLiteDatabase database) {
        ArrayList<Worksheet> entries = Shared.db.DB_Worksheets.getForSync();
        JSONHttpClient httpClient = new JSONHttpClient();
        String url = Shared.URL + "worksheet/post";
        for (Worksheet entry : entries) {
            String id = httpClient.PostObjectWithResponse(url, entry, Worksheet.class);
            if (!id.isEmpty()) {
                // All four deletes filter by the worksheet's local id.
                Shared.db.getWritableDatabase().execSQL("DELETE FROM worksheet_Inspection_Part WHERE worksheet_Id = ?", new String[]{String.valueOf(entry.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM worksheet_New_Inspection_Part WHERE worksheet_Id = ?", new String[]{String.valueOf(entry.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM worksheets WHERE id = ?", new String[]{String.valueOf(entry.id)});
                Shared.db.getWritableDatabase().execSQL("DELETE FROM worksheet_Images WHERE worksheet_Id = ?", new String[]{String.valueOf(entry.id)});
            }
        }
    }

    /**
     * Pulls the users changed on the server since the stored time and upserts them. The server
     * time is read before the data request, so a record changed while the request is in flight
     * carries a later time than the one saved and is fetched again on the next pass instead of
     * being missed.
     */
    private void getUsers(SQLiteDatabase database) throws UnsupportedEncodingException {
        // The other pulls follow this same time, fetch, upsert and record sequence; they differ in
        // endpoint, table, time key and helper.
        String serverTime = this.getServerTime();

        // The key "Users" must match the one seeded in onCreate.
        String lastUpdate = DB_Update_Times.getLastUpdateTime("Users");

        String url = "user/get?";
        // URLEncoder uses form encoding: a space becomes + and a colon becomes %3A, so a time part
        // such as 10:15 is sent as 10%3A15.
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<User> type argument at runtime,
        // which Gson needs in order to build User objects rather than generic maps.
        Type userListType = new TypeToken<ArrayList<User>>() {
        }.getType();
        // Gson returns null for an empty body, and the loop below then throws NullPointerException
        // inside the transaction, which the finally block rolls back before the pass ends through
        // Update's catch.
        List<User> users = gson.fromJson(res, userListType);

        // All upserts share one transaction: if any add or update throws, endTransaction runs
        // without setTransactionSuccessful, none of the batch is kept, and the stored time is
        // unchanged, so the same batch is requested again next pass.
        database.beginTransaction();
        try {
            for (User user : users) {
                // Checking for the id first and then updating or adding gives an upsert keyed on
                // id; the false argument to both helper calls is handled inside DB_Users.
                if (checkIfExists(database, "users", "id", String.valueOf(user.id))) {
                    DB_Users.update(database, user, false);
                } else {
                    DB_Users.add(database, user, false);
                }
            }

            // Marks the batch for commit; endTransaction in the finally block then commits it, and
            // it rolls back if this line was never reached.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // An empty result leaves the stored time alone, so the next pull asks again from the older
        // time, which returns the same rows or more.
        if (users.size() > 0) {
            DB_Update_Times.updateData("Users", serverTime);
        }
        Log.d("Updater", "FINISHED USERS");
    }

    /**
     * Pulls changed companies into the companies table; unlike users, the helper calls take no
     * extra flag.
     */
    private void getCompanies(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Companies");

        String url = "company/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type companyListType = new TypeToken<ArrayList<Company>>() {
        }.getType();
        List<Company> companies = gson.fromJson(res, companyListType);

        database.beginTransaction();
        try {
            for (Company company : companies) {
                // With a company id of 7, checkIfExists runs Select * from companies where id=7
                // and routes to update when a row is found, or to add otherwise.
                if (checkIfExists(database, "companies", "id", String.valueOf(company.id))) {
                    DB_Companies.update(database, company);
                } else {
                    DB_Companies.add(database, company);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (companies.size() > 0) {
            // Saves the time read at the top of this method, not the current time, so a row
            // changed during the fetch is requested again next pass and the upsert makes that
            // repeat harmless.
            DB_Update_Times.updateData("Companies", serverTime);
        }
        Log.d("Updater", "FINISHED COMPANIES");
    }

    /**
     * Pulls changed locations into the locations table under the Locations key.
     */
    private void getLocations(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Locations");

        String url = "location/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type locationListType = new TypeToken<ArrayList<Location>>() {
        }.getType();
        List<Location> locations = gson.fromJson(res, locationListType);

        database.beginTransaction();
        try {
            for (Location location : locations) {
                // The existence check and the helper both address the locations table, so a
                // returned location with an existing id is rewritten in place rather than
                // duplicated.
                if (checkIfExists(database, "locations", "id", String.valueOf(location.id))) {
                    DB_Locations.update(database, location);
                } else {
                    DB_Locations.add(database, location);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (locations.size() > 0) {
            DB_Update_Times.updateData("Locations", serverTime);
        }
        Log.d("Updater", "FINISHED LOCATIONS");
    }

    /**
     * Pulls changed categories into the categories table under the Categories key.
     */
    private void getCategories(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Categories");

        String url = "category/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type categoryListType = new TypeToken<ArrayList<Category>>() {
        }.getType();
        List<Category> categories = gson.fromJson(res, categoryListType);

        database.beginTransaction();
        try {
            for (Category category : categories) {
                if (checkIfExists(database, "categories", "id", String.valueOf(category.id))) {
                    DB_Categories.update(database, category);
                } else {
                    DB_Categories.add(database, category);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Stored only when at least one category came back, as in every other pull.
        if (categories.size() > 0) {
            DB_Update_Times.updateData("Categories", serverTime);
        }
        Log.d("Updater", "FINISHED CATEGORIES");
    }

    /**
     * Pulls changed manufacturers into the manufacturers table under the Manufacturers key.
     */
    private void getManufacturers(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Manufacturers");

        String url = "manufacturer/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type manufacturerListType = new TypeToken<ArrayList<Manufacturer>>() {
        }.getType();
        List<Manufacturer> manufacturers = gson.fromJson(res, manufacturerListType);

        database.beginTransaction();
        try {
            for (Manufacturer manufacturer : manufacturers) {
                // A manufacturer returned twice in one response is added the first time and
                // updated the second, since the first insert is already visible inside the same
                // transaction.
                if (checkIfExists(database, "manufacturers", "id", String.valueOf(manufacturer.id))) {
                    DB_Manufacturers.update(database, manufacturer);
                } else {
                    DB_Manufacturers.add(database, manufacturer);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (manufacturers.size() > 0) {
            DB_Update_Times.updateData("Manufacturers", serverTime);
        }
        Log.d("Updater", "FINISHED MANUFACTURERS");
    }

    /**
     * Pulls changed colours into the colours table under the Colours key.
     */
    private void getColours(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Colours");

        String url = "colour/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type colourListType = new TypeToken<ArrayList<Colour>>() {
        }.getType();
        List<Colour> colours = gson.fromJson(res, colourListType);

        database.beginTransaction();
        try {
            for (Colour colour : colours) {
                if (checkIfExists(database, "colours", "id", String.valueOf(colour.id))) {
                    DB_Colours.update(database, colour);
                } else {
                    DB_Colours.add(database, colour);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // If the loop above threw, execution never reaches this line, so a failed batch never
        // advances the stored time.
        if (colours.size() > 0) {
            DB_Update_Times.updateData("Colours", serverTime);
        }
        Log.d("Updater", "FINISHED COLOURS");
    }

    /**
     * The endpoint is purpose/get, the time key is Purpose_Of_Examination and the table checked is
     * purpose_Of_Examination; each must stay aligned with onCreate and with the helper's table.
     */
    private void getPurposeOfExamination(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Purpose_Of_Examination");

        String url = "purpose/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type purposeListType = new TypeToken<ArrayList<Purpose_Of_Examination>>() {
        }.getType();
        List<Purpose_Of_Examination> purposes = gson.fromJson(res, purposeListType);

        database.beginTransaction();
        try {
            for (Purpose_Of_Examination purpose : purposes) {
                // Ids are compared through checkIfExists, so a numeric id is spliced as a literal
                // and anything else is bound as text.
                if (checkIfExists(database, "purpose_Of_Examination", "id", String.valueOf(purpose.id))) {
                    DB_Purpose_Of_Examination.update(database, purpose);
                } else {
                    DB_Purpose_Of_Examination.add(database, purpose);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (purposes.size() > 0) {
            DB_Update_Times.updateData("Purpose_Of_Examination", serverTime);
        }
        Log.d("Updater", "FINISHED PURPOSES");
    }

    /**
     * Runs after sendEquipment in the same pass, so equipment queued on the device has already
     * been posted when the server's copy is upserted over it.
     */
    private void getEquipment(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Equipment");

        String url = "equipment/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type equipmentListType = new TypeToken<ArrayList<Equipment>>() {
        }.getType();
        List<Equipment> equipments = gson.fromJson(res, equipmentListType);

        database.beginTransaction();
        try {
            for (Equipment equipment : equipments) {
                if (checkIfExists(database, "equipment", "id", String.valueOf(equipment.id))) {
                    DB_Equipment.update(database, equipment, false);
                } else {
                    DB_Equipment.add(database, equipment, false);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (equipments.size() > 0) {
            DB_Update_Times.updateData("Equipment", serverTime);
        }
        Log.d("Updater", "FINISHED EQUIPMENT");
    }

    /**
     * Pulls user-to-job assignments; rows are matched on the pair of location inspection id and
     * tablet user id, not on id, so each user has at most one assignment row per job.
     */
    private void getLocationInspectionUsers(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Location_Inspection_Users");

        String url = "locationinspection/getusers?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type jobUserListType = new TypeToken<ArrayList<Location_Inspection_User>>() {
        }.getType();
        List<Location_Inspection_User> jobUsers = gson.fromJson(res, jobUserListType);

        database.beginTransaction();
        try {
            for (Location_Inspection_User user : jobUsers) {
                // For location_Inspection_Id 12 and tablet_User_Id 5, the first value parses as an
                // int and is spliced, giving where location_Inspection_Id=12 AND tablet_User_Id=?
                // with 5 bound.
                if (checkIfExists(database, "location_Inspection_Users", "location_Inspection_Id", String.valueOf(user.location_Inspection_Id), "tablet_User_Id", String.valueOf(user.tablet_User_Id))) {
                    DB_Location_Inspection_Users.update(database, user, false);
                } else {
                    DB_Location_Inspection_Users.add(database, user, false);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (jobUsers.size() > 0) {
            DB_Update_Times.updateData("Location_Inspection_Users", serverTime);
        }
        Log.d("Updater", "FINISHED JOB USERS");
    }

    /**
     * Pulls equipment-to-job links; unlike the user assignments, these are matched on their own
     * id.
     */
    private void getLocationInspectionEquip(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Location_Inspection_Equip");

        String url = "locationinspection/getequip?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type jobEquipListType = new TypeToken<ArrayList<Location_Inspection_Equip>>() {
        }.getType();
        List<Location_Inspection_Equip> jobEquips = gson.fromJson(res, jobEquipListType);

        database.beginTransaction();
        try {
            for (Location_Inspection_Equip equip : jobEquips) {
                // An existing link is updated in place, and a new one is added, with the helper's
                // flag passed as false.
                if (checkIfExists(database, "location_Inspection_Equip", "id", String.valueOf(equip.id))) {
                    DB_Location_Inspection_Equip.update(database, equip, false);
                } else {
                    DB_Location_Inspection_Equip.add(database, equip, false);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (jobEquips.size() > 0) {
            DB_Update_Times.updateData("Location_Inspection_Equip", serverTime);
        }
        Log.d("Updater", "FINISHED JOB EQUIP");
    }

    /**
     * Pulls jobs and either upserts them or, for jobs the server marks completed or deleted,
     * removes them and their children from the device.
     */
    private void getLocationInspections(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Location_Inspection");

        String url = "locationinspection/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type jobListType = new TypeToken<ArrayList<Location_Inspection>>() {
        }.getType();
        List<Location_Inspection> jobs = gson.fromJson(res, jobListType);

        database.beginTransaction();
        try {
            for (Location_Inspection job : jobs) {
                // A closed job that is not on the device is not added; the deletes simply match
                // nothing. The ids are bound as job.id directly, since that field is already a
                // String.
                if (job.completed || job.deleted) {
                    // The child rows are deleted before the job row, all inside this method's
                    // transaction, so a failure later in the batch restores them together.
                    database.execSQL("DELETE FROM location_Inspection_Users WHERE location_Inspection_Id = ?", new String[]{job.id});
                    database.execSQL("DELETE FROM location_Inspection_Equip WHERE location_Inspection_Id = ?", new String[]{job.id});
                    database.execSQL("DELETE FROM location_Inspections WHERE id = ?", new String[]{job.id});

                    //Delete RAMS for deleted/completed job
                    Shared.db.DB_RAMS.deleteByJobId(job.id);
                } else {
                    // Open jobs go through the usual upsert keyed on id.
                    if (checkIfExists(database, "location_Inspections", "id", String.valueOf(job.id))) {
                        DB_Location_Inspection.update(database, job, false);
                    } else {
                        DB_Location_Inspection.add(database, job, false);
                    }
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Closed jobs count toward this size too, so a response holding only deletions still
        // advances the stored time.
        if (jobs.size() > 0) {
            DB_Update_Times.updateData("Location_Inspection", serverTime);
        }
        Log.d("Updater", "FINISHED JOBS");
    }

    /**
     * Common faults are stored through the MEP questions helper's fault methods into
     * mep_Maintenance_Question_Common_Faults, under their own time key.
     */
    private void getMEPMaintenanceCommonFaults(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("MEP_Maintenance_Question_Common_Faults");

        String url = "mepmaintenance/getcommonfaults?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type commonFaultListType = new TypeToken<ArrayList<MEP_Maintenance_Question_Common_Fault>>() {
        }.getType();
        List<MEP_Maintenance_Question_Common_Fault> commonFaults = gson.fromJson(res, commonFaultListType);

        database.beginTransaction();
        try {
            for (MEP_Maintenance_Question_Common_Fault commonFault : commonFaults) {
                // Uses updateFault and addFault rather than the question methods, since these rows
                // belong to the fault table.
                if (checkIfExists(database, "mep_Maintenance_Question_Common_Faults", "id", String.valueOf(commonFault.id))) {
                    DB_MEP_Maintenance_Questions.updateFault(database, commonFault);
                } else {
                    DB_MEP_Maintenance_Questions.addFault(database, commonFault);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (commonFaults.size() > 0) {
            DB_Update_Times.updateData("MEP_Maintenance_Question_Common_Faults", serverTime);
        }
        Log.d("Updater", "FINISHED MEP COMMON FAULTS");
    }

    /**
     * Pulls MEP questions under the MEP_Maintenance_Questions key; it runs after the common-fault
     * pull and has its own transaction and stored time.
     */
    private void getMEPMaintenanceQuestions(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("MEP_Maintenance_Questions");

        String url = "mepmaintenance/getquestions?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type questionListType = new TypeToken<ArrayList<MEP_Maintenance_Question>>() {
        }.getType();
        List<MEP_Maintenance_Question> questions = gson.fromJson(res, questionListType);

        database.beginTransaction();
        try {
            // Each question is upserted on its own id in mep_Maintenance_Questions.
            for (MEP_Maintenance_Question question : questions) {
                if (checkIfExists(database, "mep_Maintenance_Questions", "id", String.valueOf(question.id))) {
                    DB_MEP_Maintenance_Questions.update(database, question);
                } else {
                    DB_MEP_Maintenance_Questions.add(database, question);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (questions.size() > 0) {
            DB_Update_Times.updateData("MEP_Maintenance_Questions", serverTime);
        }
        Log.d("Updater", "FINISHED MEP QUESTIONS");
    }

    /**
     * Pulls training questions into training_Questions under the Training_Questions key.
     */
    private void getTrainingQuestions(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Training_Questions");

        String url = "training/getquestions?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type questionListType = new TypeToken<ArrayList<Training_Question>>() {
        }.getType();
        List<Training_Question> questions = gson.fromJson(res, questionListType);

        database.beginTransaction();
        try {
            for (Training_Question question : questions) {
                // Existing questions are updated and new ones added; nothing in this loop removes
                // a question the server no longer returns.
                if (checkIfExists(database, "training_Questions", "id", String.valueOf(question.id))) {
                    DB_Training_Questions.update(database, question);
                } else {
                    DB_Training_Questions.add(database, question);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (questions.size() > 0) {
            DB_Update_Times.updateData("Training_Questions", serverTime);
        }
        Log.d("Updater", "FINISHED TRAINING QUESTIONS");
    }

    /**
     * Pulls crane questions into crane_Maintenance_Questions under the Crane_Maintenance_Questions
     * key, ahead of their categories and responses.
     */
    private void getCraneMaintenanceQuestions(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Crane_Maintenance_Questions");

        String url = "cranemaintenance/getquestions?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type questionListType = new TypeToken<ArrayList<Crane_Maintenance_Question>>() {
        }.getType();
        List<Crane_Maintenance_Question> questions = gson.fromJson(res, questionListType);

        database.beginTransaction();
        try {
            for (Crane_Maintenance_Question question : questions) {
                if (checkIfExists(database, "crane_Maintenance_Questions", "id", String.valueOf(question.id))) {
                    DB_Crane_Maintenance_Questions.update(database, question);
                } else {
                    DB_Crane_Maintenance_Questions.add(database, question);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (questions.size() > 0) {
            DB_Update_Times.updateData("Crane_Maintenance_Questions", serverTime);
        }
        Log.d("Updater", "FINISHED CRANE QUESTIONS");
    }

    /**
     * Categories go through the crane questions helper's category methods into
     * crane_Maintenance_Question_Categories, with their own stored time.
     */
    private void getCraneMaintenanceQuestionCategories(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Crane_Maintenance_Question_Categories");

        String url = "cranemaintenance/getquestioncategories?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type categoryListType = new TypeToken<ArrayList<Crane_Maintenance_Question_Category>>() {
        }.getType();
        List<Crane_Maintenance_Question_Category> categories = gson.fromJson(res, categoryListType);

        database.beginTransaction();
        try {
            // A category's id is checked against the categories table, not the questions table, so
            // ids from the two sets never collide here.
            for (Crane_Maintenance_Question_Category category : categories) {
                if (checkIfExists(database, "crane_Maintenance_Question_Categories", "id", String.valueOf(category.id))) {
                    DB_Crane_Maintenance_Questions.updateCategory(database, category);
                } else {
                    DB_Crane_Maintenance_Questions.addCategory(database, category);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (categories.size() > 0) {
            DB_Update_Times.updateData("Crane_Maintenance_Question_Categories", serverTime);
        }
        Log.d("Updater", "FINISHED CRANE QUESTION CATEGORIES");
    }

    /**
     * Responses go through the crane questions helper's response methods into
     * crane_Maintenance_Question_Responses, under their own time key.
     */
    private void getCraneMaintenanceQuestionResponses(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Crane_Maintenance_Question_Responses");

        String url = "cranemaintenance/getquestionresponses?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type responseListType = new TypeToken<ArrayList<Crane_Maintenance_Question_Response>>() {
        }.getType();
        List<Crane_Maintenance_Question_Response> responses = gson.fromJson(res, responseListType);

        database.beginTransaction();
        try {
            for (Crane_Maintenance_Question_Response response : responses) {
                if (checkIfExists(database, "crane_Maintenance_Question_Responses", "id", String.valueOf(response.id))) {
                    DB_Crane_Maintenance_Questions.updateResponse(database, response);
                } else {
                    DB_Crane_Maintenance_Questions.addResponse(database, response);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (responses.size() > 0) {
            DB_Update_Times.updateData("Crane_Maintenance_Question_Responses", serverTime);
        }
        Log.d("Updater", "FINISHED CRANE QUESTION RESPONSES");
    }

    /**
     * Pulls breakdown parts into breakdown_Parts under the Breakdown_Parts key.
     */
    private void getBreakdownParts(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Breakdown_Parts");

        String url = "breakdown/getparts?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type partListType = new TypeToken<ArrayList<Breakdown_Part>>() {
        }.getType();
        List<Breakdown_Part> parts = gson.fromJson(res, partListType);

        database.beginTransaction();
        try {
            for (Breakdown_Part part : parts) {
                // Upsert keyed on id, the same as the other reference tables.
                if (checkIfExists(database, "breakdown_Parts", "id", String.valueOf(part.id))) {
                    DB_Breakdown_Parts.update(database, part);
                } else {
                    DB_Breakdown_Parts.add(database, part);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (parts.size() > 0) {
            DB_Update_Times.updateData("Breakdown_Parts", serverTime);
        }
        Log.d("Updater", "FINISHED BREAKDOWN PARTS");
    }

    /**
     * Pulls breakdown common faults into breakdown_Common_Faults under the Breakdown_Common_Faults
     * key.
     */
    private void getBreakdownCommonFaults(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Breakdown_Common_Faults");

        String url = "breakdown/getcommonfaults?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type commonFaultListType = new TypeToken<ArrayList<Breakdown_Common_Fault>>() {
        }.getType();
        List<Breakdown_Common_Fault> commonFaults = gson.fromJson(res, commonFaultListType);

        database.beginTransaction();
        try {
            for (Breakdown_Common_Fault commonFault : commonFaults) {
                if (checkIfExists(database, "breakdown_Common_Faults", "id", String.valueOf(commonFault.id))) {
                    DB_Breakdown_Common_Faults.update(database, commonFault);
                } else {
                    DB_Breakdown_Common_Faults.add(database, commonFault);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (commonFaults.size() > 0) {
            DB_Update_Times.updateData("Breakdown_Common_Faults", serverTime);
        }
        Log.d("Updater", "FINISHED BREAKDOWN COMMON FAULTS");
    }

    /**
     * Pulls RAMS questions into rams_Questions under the RAMS_Questions key, just before the RAMS
     * records themselves.
     */
    private void getRAMSQuestions(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("RAMS_Questions");

        String url = "rams/getquestions?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type questionListType = new TypeToken<ArrayList<RAMS_Question>>() {
        }.getType();
        List<RAMS_Question> questions = gson.fromJson(res, questionListType);

        database.beginTransaction();
        try {
            for (RAMS_Question question : questions) {
                if (checkIfExists(database, "rams_Questions", "id", String.valueOf(question.id))) {
                    DB_RAMS_Questions.update(database, question);
                } else {
                    DB_RAMS_Questions.add(database, question);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (questions.size() > 0) {
            DB_Update_Times.updateData("RAMS_Questions", serverTime);
        }
        Log.d("Updater", "FINISHED RAMS QUESTIONS");
    }

    /**
     * Public, unlike most pulls. It runs after sendRAMS and getLocationInspections in a pass, so
     * queued RAMS are posted first, and RAMS for jobs closed in this pass have already been
     * removed before this upsert.
     */
    public void getRAMS(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("RAMS");

        String url = "rams/get?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type ramsType = new TypeToken<ArrayList<RAMS>>() {
        }.getType();
        List<RAMS> ramsList = gson.fromJson(res, ramsType);

        database.beginTransaction();
        try {
            for (RAMS rams : ramsList) {
                // The helper calls take the same false flag as the other tables that are also
                // pushed.
                if (checkIfExists(database, "rams", "id", String.valueOf(rams.id))) {
                    DB_RAMS.update(database, rams, false);
                } else {
                    DB_RAMS.add(database, rams, false);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (ramsList.size() > 0) {
            DB_Update_Times.updateData("RAMS", serverTime);
        }

        Log.d("Updater", "FINISHED RAMS");
    }

    /**
     * The last pull in Update; once it returns, Update hides the popup and clears UpdateNow.
     */
    public void getWorksheetParts(SQLiteDatabase database) throws UnsupportedEncodingException {
        String serverTime = this.getServerTime();

        String lastUpdate = DB_Update_Times.getLastUpdateTime("Worksheet_Parts");

        String url = "worksheet/getparts?";
        String params = "updated_at=" + URLEncoder.encode(lastUpdate, "UTF-8");

        String res = Shared.GET(url + params);

        Gson gson = new Gson();
        Type partListType = new TypeToken<ArrayList<Worksheet_Part>>() {
        }.getType();
        List<Worksheet_Part> parts = gson.fromJson(res, partListType);

        database.beginTransaction();
        try {
            for (Worksheet_Part part : parts) {
                if (checkIfExists(database, "worksheet_Parts", "id", String.valueOf(part.id))) {
                    DB_Worksheet_Parts.update(database, part);
                } else {
                    DB_Worksheet_Parts.add(database, part);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Saves the time read at the start of the method only when parts were returned.
        if (parts.size() > 0) {
            DB_Update_Times.updateData("Worksheet_Parts", serverTime);
        }
        Log.d("Updater", "FINISHED WORKSHEET PARTS");
    }

    /**
     * Returns whether at least one row in the table has the given value in the column. The table
     * and column are spliced into the SQL as written, so they must be plain identifiers; every
     * caller in this class passes literal names.
     */
    public boolean checkIfExists(SQLiteDatabase database, String table, String column, String id){
        String query;
        String[] args;
        // Picks the query form by whether the value parses as a 32-bit int.
        if (tryParseInt(id)){
            // For id "42" this builds Select * from users where id=42 with no bind arguments.
            query = "Select * from " + table + " where "+ column +"=" + id;
            args = null;
        } else {
            // Non-numeric values are bound as text instead of being spliced into the query
            query = "Select * from " + table + " where "+ column +"=?";
            // For id "abc" the query ends in id=? and "abc" is bound; a value outside the int
            // range, such as "2147483648", also takes this path.
            args = new String[]{String.valueOf(id)};
        }

        // rawQuery accepts null arguments when the query has no ? placeholders, which holds for
        // the numeric branch.
        Cursor cursor = database.rawQuery(query, args);
        // The whole matching result is counted only to test for presence; the cursor is closed at
        // once so it does not keep the query open.
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two-column version used for rows keyed on a pair of values; the second value is always
     * bound, and only the first is spliced when it parses as an int.
     */
    public boolean checkIfExists(SQLiteDatabase database, String table, String column, String id, String column2, String id2){
        String query;
        String[] args;
        if (tryParseInt(id)){
            // For id "12" and id2 "5" the query ends in where location_Inspection_Id=12 AND
            // tablet_User_Id=? with "5" bound.
            query = "Select * from " + table + " where "+ column +"=" + id + " AND " + column2 +"=?";
            args = new String[]{String.valueOf(id2)};
        } else {
            // When the first value is not an int, both values are bound, in the same order as the
            // two placeholders.
            query = "Select * from " + table + " where "+ column +"=?" + " AND " + column2 +"=?";
            args = new String[]{String.valueOf(id), String.valueOf(id2)};
        }

        Cursor cursor = database.rawQuery(query, args);
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Package-private check used only to pick a query form. It accepts optional sign characters
     * and decimal digits within the int range, so "-3" and "+5" pass while "3.0", "", " 5" and
     * null all fail, because Integer.parseInt throws NumberFormatException for each of them.
     */
    boolean tryParseInt(String value) {
        try {
            // The parsed value is discarded; only whether parsing threw matters.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
