/*
 * Keeps a local SQLite database for the app's file list, per-feria configuration, per-feria update
 * status, scanned QR codes and push-notification parameters. It gives callers typed read, insert,
 * update and delete methods over these tables. A nested SQLiteOpenHelper builds the current schema
 * on first open and walks older databases through each numbered upgrade step. All methods share
 * one SQLiteDatabase handle that stays null until open() is called. The read methods and several
 * delete methods check that handle and return a default, while the insert methods and most update
 * methods use it directly, so open() must come before them. Rows of the file, configuration,
 * update and QR tables carry a codigoFeria column that many lookups filter on.
 */
package es.pelnefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.domain.CodigoQR;
import es.pelnefen.domain.ConfigurationRow;
import es.pelnefen.domain.DatosActualizacionRow;
import es.pelnefen.domain.EstadoCodigoQR;
import es.pelnefen.domain.ListaFicherosRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DatosAdapter {

	private static final String TAG = "DatosAdapter";

	/**
	 * Name of the database file the helper opens in the app's private storage; changing it makes
	 * the helper start a new, empty database.
	 */
	private static final String DATABASE_NAME = "CatalogoDB";

	/**
	 * Schema version compared with the one stored in the file on open. Raising it makes
	 * SQLiteOpenHelper call onUpgrade with the old number, so each increase needs a matching i==
	 * branch in onUpgrade and the same change in onCreate, which builds the newest schema
	 * directly.
	 */
	private static final int DATABASE_VERSION = 4;


	//Nombre tablas de las bases de datos
	private static final String DATABASE_TABLE_LISTA_FICHEROS = "ficheros";
	private static final String DATABASE_TABLE_DATOS_ACTUALIZACION = "datosActualizacion";
	private static final String DATABASE_TABLE_CONFIGURACION = "configuracion";
	private static final String DATABASE_TABLE_CODIGOS_QR = "codigosQR";
	private static final String DATABASE_TABLE_ESTADOS_CODIGOS_QR = "estadosCodigoQR";
	private static final String DATABASE_TABLE_CONFIGURACION_PUSH = "configuracionPN";
	

	//---cadenas de creación de las bases de dato
	private static final String DATABASE_CREATE_LISTA_FICHEROS = "create table ficheros (id integer primary key, nombre text not null, tipo text key not null, " +
			"tamanio integer not null, version integer not null, codigoFeria text not null);"; 

	/**
	 * There is no primary key here. One row per feria is kept only because
	 * insertRowDatosActualizacion updates instead of inserting when the feria already has a row.
	 */
	private static final String DATABASE_CREATE_DATOS_ACTUALIZACION = "create table datosActualizacion (fecha text, estado text," +
			"ruta text, actualizacionPendiente text, assetsCopiado text, codigoFeria text not null); ";
	
	/**
	 * codigoFeria is the primary key, so the table holds at most one row per feria whatever its
	 * id; insertRowConfiguracion and updateRowConfiguracion both depend on that.
	 */
	private static final String DATABASE_CREATE_CONFIGURACION = "create table configuracion (id string not null, valor text not null, " +
			"descripcion text not null, codigoFeria string primary key not null); ";

	/**
	 * estado holds an id from estadosCodigoQR (1 or 2 as seeded); datosCodigoQR is filled with
	 * text by insertCodigoQR and the update methods.
	 */
	private static final String DATABASE_CREATE_CODIGOS_QR = "create table codigosQR (id integer primary key, estado integer not null, " +
			"codigo text not null, datosCodigoQR blob not null, fecha text not null, codigoFeria text not null)";
	
	/**
	 * Maps QR status ids to labels; ids 1 and 2 are inserted both in onCreate and in the version 3
	 * step.
	 */
	private static final String DATABASE_CREATE_ESTADOS_CODIGO_QR = "create table estadosCodigoQR (id integer primary key, estado text not null)";
	
	/**
	 * With if not exists, running this against a database that already has the table does not
	 * fail.
	 */
	private static final String DATABASE_CREATE_CONFIGURACION_PUSH = "create table if not exists configuracionPN (id integer primary key, nombreParametro text not null, valor text not null)";

	//campos tabla ficheros
	public static final String KEY_LISTA_FICHEROS_NOMBRE = "nombre";
	public static final String KEY_LISTA_FICHEROS_TIPO = "tipo";
	public static final String KEY_LISTA_FICHEROS_TAMANIO = "tamanio";
	public static final String KEY_LISTA_FICHEROS_VERSION = "version";
	public static final String KEY_LISTA_FICHEROS_CODIGO_FERIA = "codigoFeria";

	//campos tabla datosActualizacion
	public static final String KEY_DATOS_ACTUALIZACION_FECHA = "fecha";
	public static final String KEY_DATOS_ACTUALIZACION_ESTADO = "estado";
	public static final String KEY_DATOS_ACTUALIZACION_RUTA = "ruta";
	public static final String KEY_DATOS_ACTUALIZACION_PENDIENTE = "actualizacionPendiente";
	public static final String KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO = "assetsCopiado";
	public static final String KEY_DATOS_ACTUALIZACION_CODIGO_FERIA = "codigoFeria";
	
	
	//campos tabla configuracion
	public static final String KEY_CONFIGURACION_ID = "id";
	public static final String KEY_CONFIGURACION_VALOR = "valor";
	public static final String KEY_CONFIGURACION_DESCRIPCION = "descripcion";
	public static final String KEY_CONFIGURACION_CODIGO_FERIA = "codigoFeria";

	//campos tabla codigosQR
	public static final String KEY_CODIGO_QR_ID = "id";
	public static final String KEY_CODIGO_QR_ESTADO = "estado";
	public static final String KEY_CODIGO_QR_CODIGO = "codigo";
	public static final String KEY_CODIGO_QR_DATOS_QR = "datosCodigoQR";
	public static final String KEY_CODIGO_QR_FECHA = "fecha";
	public static final String KEY_CODIGO_QR_CODIGO_FERIA = "codigoFeria";

	//campos tabla estadosCodigosQR
	public static final String KEY_ESTADO_CODIGO_QR_ID = "id";
	public static final String KEY_ESTADO_CODIGO_QR_ESTADO = "estado";
	
	//campos tabla configurcionPN
	public static final String KEY_CONFIGURACION_PUSH_ID = "id";
	public static final String KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO = "nombreParametro";
	public static final String KEY_CONFIGURACION_PUSH_VALOR = "valor";

	private final Context context; 

	/**
	 * Owns the connection: it is created in the constructor, opened by open() and closed by
	 * close().
	 */
	private DatabaseHelper DBHelper;
	/**
	 * Handle returned by open(); it is null before open(), which is what the db != null checks in
	 * the methods test.
	 */
	private SQLiteDatabase db;

	/**
	 * Only builds the helper; the database file is not created or upgraded until open() asks for a
	 * writable database.
	 */
	public DatosAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet. It builds all six tables at the
		 * current version in one go, so new installs skip the upgrade steps; its seed rows must
		 * match those of steps 3 and 4.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{           
			db.execSQL(DATABASE_CREATE_LISTA_FICHEROS);
			db.execSQL(DATABASE_CREATE_DATOS_ACTUALIZACION);
			db.execSQL(DATABASE_CREATE_CONFIGURACION);
			db.execSQL(DATABASE_CREATE_CODIGOS_QR);
			db.execSQL(DATABASE_CREATE_ESTADOS_CODIGO_QR);
			db.execSQL(DATABASE_CREATE_CONFIGURACION_PUSH);
			
			//Añadimos los estados
			db.execSQL("INSERT INTO " + DATABASE_TABLE_ESTADOS_CODIGOS_QR + " (" + KEY_ESTADO_CODIGO_QR_ID + "," + KEY_ESTADO_CODIGO_QR_ESTADO + ") VALUES(1,'DATOS SINCRONIZADOS')");
			db.execSQL("INSERT INTO " + DATABASE_TABLE_ESTADOS_CODIGOS_QR + " (" + KEY_ESTADO_CODIGO_QR_ID + "," + KEY_ESTADO_CODIGO_QR_ESTADO + ") VALUES(2,'DATOS NO SINCRONIZADOS')");
			// Registro is seeded as '0' when Comunes.HubName is empty and '1' otherwise;
			// getConfigurationPushNotifications later returns that text.
			if (Comunes.HubName.isEmpty()){
				db.execSQL("INSERT INTO " + DATABASE_TABLE_CONFIGURACION_PUSH + " (" + KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO + ",valor) VALUES('Registro','0')");
			}
			else{
				db.execSQL("INSERT INTO " + DATABASE_TABLE_CONFIGURACION_PUSH + " (" + KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO + ",valor) VALUES('Registro','1')");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			
			// Runs every step after oldVersion up to newVersion inclusive, so a device several
			// versions behind applies each missing schema step in order. Each step has its own
			// transaction. A failing step is rolled back, logged and rethrown, so SQLiteOpenHelper
			// rolls the whole upgrade back, keeps the old version and open() fails.
			for (int i=oldVersion+1;i<=newVersion;i++){
				
				try{
					db.beginTransaction();
					
					// SQLite's ALTER TABLE cannot change an existing column's constraints or
					// default, so each of the three tables is rebuilt: create a _copy whose
					// codigoFeria defaults to Comunes.CODIGO_FERIA, copy the rows, drop the
					// original and rename the copy. For ficheros the id column is not copied, so
					// each copied row gets a new integer primary key.
					if (i==2){
						//Se recrean los 3 esquemas con un valor por defecto para codigoFeria
						//Hacer una copia de las tablas, y dar valores a código feria:
						//-Crear las tablas nuevas con un sufijo como _copy:
						db.execSQL("create table ficheros_copy (id integer primary key, nombre text not null, tipo text key not null, " +
								"tamanio integer not null, version integer not null, codigoFeria text not null " +
								"DEFAULT " + Comunes.CODIGO_FERIA + ")");
						//copiar los datos a la nueva tabla		
						db.execSQL("INSERT INTO ficheros_copy (nombre, tipo, tamanio, version, codigoFeria) SELECT nombre, tipo, tamanio, version, codigoFeria FROM ficheros");
						//borrar la tabla antigua
						db.execSQL("DROP TABLE ficheros");
						//renombrar la copia
						db.execSQL("ALTER TABLE ficheros_copy RENAME TO ficheros");
							
	
						// Same rebuild for datosActualizacion; this table has no key column, so
						// rows are copied field by field as they are.
						db.execSQL("create table datosActualizacion_copy (fecha text, estado text," +
								"ruta text, actualizacionPendiente text, assetsCopiado text, codigoFeria text not null " +
								"DEFAULT " + Comunes.CODIGO_FERIA + ")");
						db.execSQL("INSERT INTO datosActualizacion_copy (fecha, estado, ruta, actualizacionPendiente, assetsCopiado, codigoFeria) SELECT fecha, estado, ruta, actualizacionPendiente, assetsCopiado, codigoFeria FROM datosActualizacion");
						db.execSQL("DROP TABLE datosActualizacion");
						db.execSQL("ALTER TABLE datosActualizacion_copy RENAME TO datosActualizacion");
						
						// Same rebuild for configuracion, whose codigoFeria stays the primary key
						// in the new table.
						db.execSQL("create table configuracion_copy (id string not null, valor text not null, " +
								"descripcion text not null, codigoFeria string primary key not null " +
								"DEFAULT " + Comunes.CODIGO_FERIA + ")");
						db.execSQL("INSERT INTO configuracion_copy (id, valor, descripcion, codigoFeria) SELECT id, valor, descripcion, codigoFeria FROM configuracion");
						db.execSQL("DROP TABLE configuracion");
						db.execSQL("ALTER TABLE configuracion_copy RENAME TO configuracion");
					}
					
					// Adds the QR tables for databases older than version 3, with the same two
					// status rows that onCreate seeds.
					if (i==3){
						//Versión 3: tablas de códigos QR
						db.execSQL(DATABASE_CREATE_CODIGOS_QR);
						db.execSQL(DATABASE_CREATE_ESTADOS_CODIGO_QR);
						//Añadimos los estados
						db.execSQL("INSERT INTO " + DATABASE_TABLE_ESTADOS_CODIGOS_QR + " (" + KEY_ESTADO_CODIGO_QR_ID + "," + KEY_ESTADO_CODIGO_QR_ESTADO + ") VALUES(1,'DATOS SINCRONIZADOS')");
						db.execSQL("INSERT INTO " + DATABASE_TABLE_ESTADOS_CODIGOS_QR + " (" + KEY_ESTADO_CODIGO_QR_ID + "," + KEY_ESTADO_CODIGO_QR_ESTADO + ") VALUES(2,'DATOS NO SINCRONIZADOS')");
					}
					
					
					// Adds the push parameter table and its Registro row, with the value chosen by
					// the same HubName test as in onCreate.
					if (i==4){
						//Push Notifications
						db.execSQL(DATABASE_CREATE_CONFIGURACION_PUSH);
						if (Comunes.HubName.isEmpty()){
							db.execSQL("INSERT INTO " + DATABASE_TABLE_CONFIGURACION_PUSH + " (" + KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO + ",valor) VALUES('Registro','0')");
						}
						else{
							db.execSQL("INSERT INTO " + DATABASE_TABLE_CONFIGURACION_PUSH + " (" + KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO + ",valor) VALUES('Registro','1')");
						}
					}
					
					// Marks only this step as committed. endTransaction in the finally block then
					// commits it, or rolls it back when an exception skipped this line.
					db.setTransactionSuccessful();
				}
				catch(Exception e){
					Log.i(TAG, "Error en el upgrade de la base de datos: " + e.getMessage());
					throw e;
				}	
				finally{
					db.endTransaction();
				}
	
			}
		}
	}    

	//---opens the database---
	public DatosAdapter open() throws SQLException 
	{
		// The first call creates the database through onCreate or migrates it through onUpgrade,
		// and failures there surface here as an exception. Returns this so construction and open
		// can be chained.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database----
	public void close() 
	{
		DBHelper.close();
	}

	//Borra los datos de ficheros, configuración y datos de actualización
	public int deleteAllRows(){

		// Needs open() first, since db is used without a null check. The "1" where clause matches
		// every row and makes delete return the count of removed rows.
		db.delete(DATABASE_TABLE_LISTA_FICHEROS, "1", null);		
		db.delete(DATABASE_TABLE_CONFIGURACION, "1", null);

		//La tabla de codigos QR no se borra
		int rowsDeleted = db.delete(DATABASE_TABLE_DATOS_ACTUALIZACION, "1", null);				
		Log.i(TAG,"rowsDeleted: " + rowsDeleted); 

		// Only the count from datosActualizacion is returned; the file and configuration deletions
		// are not counted.
		return rowsDeleted;
	}

	/**
	 * Same three deletions limited to one feria through a bound codigoFeria argument; the QR table
	 * is left alone here too. Example: with feria F1 holding two files, one configuration row and
	 * one update row, the result is 1.
	 */
	public int deleteAllRowsByCodigoFeria(String codigoferia){
		db.delete(DATABASE_TABLE_LISTA_FICHEROS, KEY_LISTA_FICHEROS_CODIGO_FERIA + "=?", new String[]{codigoferia});		
		db.delete(DATABASE_TABLE_CONFIGURACION, KEY_CONFIGURACION_CODIGO_FERIA + "=?", new String[]{codigoferia});
		int rowsDeleted = db.delete(DATABASE_TABLE_DATOS_ACTUALIZACION, KEY_DATOS_ACTUALIZACION_CODIGO_FERIA + "=?", new String[]{codigoferia});		
		Log.i(TAG,"codigoferia: " + codigoferia +", rowsDeleted: " + rowsDeleted); 
		return rowsDeleted;
	}

	//---crea una nueva fila en la tabla de ficheros---
	public long insertRowListaFicheros(ListaFicherosRow row) 
	{
		// Unpacks the row object into column values. No id is passed, so SQLite assigns the
		// integer primary key.
		return insertRowListaFicheros(row.getNombre(), row.getTipo(), row.getTamanio(), row.getVersion(), row.getCodigoFeria());
	}

	//---crea una nueva fila en la tabla de ficheros---
	protected long insertRowListaFicheros(String nombre, String tipo, long tam, int version, String codigoFeria) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LISTA_FICHEROS_NOMBRE, nombre);
		initialValues.put(KEY_LISTA_FICHEROS_TIPO, tipo);
		initialValues.put(KEY_LISTA_FICHEROS_TAMANIO, tam);
		initialValues.put(KEY_LISTA_FICHEROS_VERSION, version);
		initialValues.put(KEY_LISTA_FICHEROS_CODIGO_FERIA, codigoFeria);

		// insert returns the new row id, or -1 if the row could not be written, for example when a
		// not-null column receives null.
		return db.insert(DATABASE_TABLE_LISTA_FICHEROS, null, initialValues);
	}

	//---borra una fila (ficheros)---
	public boolean deleteRowListaFicheros(String nombre, String tipo, String codigoFeria) 
	{
		boolean resul = false;

		if (db != null)
		{
			// A file is identified by nombre, tipo and codigoFeria together. True means at least
			// one matching row was removed; false covers no match and an unopened database.
			if (db.delete(DATABASE_TABLE_LISTA_FICHEROS, KEY_LISTA_FICHEROS_NOMBRE + "=? AND " +
					KEY_LISTA_FICHEROS_TIPO + "=? AND " +
					KEY_LISTA_FICHEROS_CODIGO_FERIA + "=?", new String[]{nombre,tipo,codigoFeria}) > 0) 
				resul = true;
			else 
				resul = false;
		}
		return resul;
	}

	//---borra todas las filas (lista de ficheros)---
	public int deleteAllRowsListaFicheros() 
	{
		// Returns -1 when the database is not open, so callers can tell that case apart from 0
		// rows deleted.
		int rowsDeleted = -1;

		if (db != null)
		{
			rowsDeleted = db.delete(DATABASE_TABLE_LISTA_FICHEROS, "1", null);			
			Log.i(TAG,"rowsDeleted: " + rowsDeleted);
		}

		return rowsDeleted;
	}

	//---recupera todas las filas (ficheros)---
	public Cursor getAllRowsListaFicheros() 
	{
		Cursor resul = null;

		if (db != null)
		{
			// The cursor is returned unread and is not closed here, so the caller must close it;
			// null means the database is not open.
			resul = db.query(DATABASE_TABLE_LISTA_FICHEROS, new String[] {
					KEY_LISTA_FICHEROS_NOMBRE, KEY_LISTA_FICHEROS_TIPO,
					KEY_LISTA_FICHEROS_TAMANIO, KEY_LISTA_FICHEROS_VERSION,
					KEY_LISTA_FICHEROS_CODIGO_FERIA}, null, null, null, null, null);
		}

		return resul;
	}

	//---recuperar una fila (ficheros)----
	public ListaFicherosRow getRowListaFicheros(String nombre, String tipo, String codigoFeria) throws SQLException 
	{
		ListaFicherosRow row = null;

		if (db != null)
		{
			// Distinct query on the same three-column identity that deleteRowListaFicheros uses.
			Cursor mCursor = db.query(true, DATABASE_TABLE_LISTA_FICHEROS, new String[] { 
					KEY_LISTA_FICHEROS_NOMBRE,KEY_LISTA_FICHEROS_TIPO, 
					KEY_LISTA_FICHEROS_TAMANIO, KEY_LISTA_FICHEROS_VERSION, 
					KEY_LISTA_FICHEROS_CODIGO_FERIA},
					KEY_LISTA_FICHEROS_NOMBRE + "=? AND " + 
							KEY_LISTA_FICHEROS_TIPO + "=" + 
							"? AND " + KEY_LISTA_FICHEROS_CODIGO_FERIA + "=?",
							new String[]{nombre, tipo, codigoFeria}, null, null, null, null);

			// If several rows match, only the first is read. Columns are read by position in the
			// projection above, so that order and these getters must change together.
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				row = new ListaFicherosRow();

				row.setNombre(mCursor.getString(0));
				row.setTipo(mCursor.getString(1));
				row.setTamanio(mCursor.getInt(2));
				row.setVersion(mCursor.getInt(3));
				row.setCodigoFeria(mCursor.getString(4));
			} 
			mCursor.close();
		}

		return row;
	}

	//---actualiza una fila (ficheros)---
	public boolean updateRowListaFicheros(ListaFicherosRow row) 
	{
		boolean resul = false;

		if (db != null)
		{
			// Returns false without touching the database when it is not open.
			resul = updateRow(row.getNombre(), row.getTipo(), row.getTamanio(), row.getVersion(), row.getCodigoFeria());
		}

		return resul;
	}

	/**
	 * The where clause uses the same nombre, tipo and codigoFeria that are written, so in practice
	 * only tamanio and version change. True when at least one row matched; a file that is not
	 * stored is not inserted.
	 */
	protected boolean updateRow(String nombre, String tipo, long tam, int version, String codigoFeria) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LISTA_FICHEROS_NOMBRE, nombre);
		args.put(KEY_LISTA_FICHEROS_TIPO, tipo);
		args.put(KEY_LISTA_FICHEROS_TAMANIO, tam);
		args.put(KEY_LISTA_FICHEROS_VERSION, version);
		args.put(KEY_LISTA_FICHEROS_CODIGO_FERIA, codigoFeria);

		return db.update(DATABASE_TABLE_LISTA_FICHEROS, args, KEY_LISTA_FICHEROS_NOMBRE + "=? AND " + 
				KEY_LISTA_FICHEROS_TIPO + "=? AND " +  
				KEY_LISTA_FICHEROS_CODIGO_FERIA + "=?", new String[]{nombre, tipo, codigoFeria}) > 0;
	}

	//---crea una nueva fila en la tabla de configuración---
	public long insertRowConfiguracion(ConfigurationRow row) 
	{
		// Delegates to the upsert below with the row's id, descripcion, valor and codigoFeria.
		return insertRowConfiguracion(row.getId() , row.getDescripcion(), row.getValor(), row.getCodigoFeria());
	}


	//----Inserta la fila en la BBDD y si ya existe la actualiza---
	protected long insertRowConfiguracion(String id, String descripcion, String valor, String codigoFeria) 
	{
		ContentValues initialValues = new ContentValues();
		long l =0;
		initialValues.put(KEY_CONFIGURACION_ID, id);
		initialValues.put(KEY_CONFIGURACION_DESCRIPCION, descripcion);
		initialValues.put(KEY_CONFIGURACION_VALOR, valor);
		initialValues.put(KEY_CONFIGURACION_CODIGO_FERIA, codigoFeria);

		// Upsert: an existing row with this id and feria is updated and 0 is returned; otherwise
		// the row is inserted and the new row id, or -1, is returned.
		if(getRowConfiguracion( id, codigoFeria)!=null){
			updateRowConfiguracion(id, descripcion, valor, codigoFeria);	
		}else{
			// A row of this feria under another id is replaced, as updateRowConfiguracion would.
			l = db.insertWithOnConflict(DATABASE_TABLE_CONFIGURACION, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
		}
		return l; 
	}


	/**
	 * Matches on codigoFeria alone, the table's primary key, so the single row of that feria
	 * receives all four values, id included.
	 */
	public void updateRowConfiguracion( String id, String descripcion, String valor, String codigoFeria) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_CONFIGURACION_ID, id);
		args.put(KEY_CONFIGURACION_DESCRIPCION, descripcion);
		args.put(KEY_CONFIGURACION_VALOR, valor);
		args.put(KEY_CONFIGURACION_CODIGO_FERIA, codigoFeria);

		db.update(DATABASE_TABLE_CONFIGURACION, args, KEY_CONFIGURACION_CODIGO_FERIA + "=?", new String[]{codigoFeria});

	}

	//---borra todas las filas (configuración)---
	public int deleteAllRowsConfiguracion() 
	{
		// Returns 0 both when nothing was deleted and when the database is not open.
		int rowsDeleted = 0;

		if (db != null)
		{
			rowsDeleted = db.delete(DATABASE_TABLE_CONFIGURACION, "1", null);			
			Log.i(TAG,"rowsDeleted: " + rowsDeleted);
		}

		return rowsDeleted;
	}

	//---recuperar una fila (configuración)----
	public ConfigurationRow getRowConfiguracion(String id, String codigoFeria) throws SQLException 
	{
		ConfigurationRow row = null;

		if (db != null)
		{
			// Both id and feria must match, and with codigoFeria as primary key at most one row
			// can come back.
			Cursor mCursor = db.query(true, DATABASE_TABLE_CONFIGURACION, new String[] { 
					KEY_CONFIGURACION_ID,KEY_CONFIGURACION_DESCRIPCION, 
					KEY_CONFIGURACION_VALOR, KEY_CONFIGURACION_CODIGO_FERIA},
					KEY_CONFIGURACION_ID + "=? AND " + KEY_CONFIGURACION_CODIGO_FERIA + "=?",
					new String[]{id, codigoFeria}, null, null, null, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				row = new ConfigurationRow();

				row.setId(mCursor.getString(0));
				row.setDescripcion(mCursor.getString(1));
				row.setValor(mCursor.getString(2));
				row.setCodigoFeria(mCursor.getString(3));
			} 
			mCursor.close();
		}

		return row;
	}

	//---crea una nueva fila en la tabla de datos de actualización---'
	public long insertRowDatosActualizacion(DatosActualizacionRow row) 
	{
		return insertRowDatosActualizacion(row.getFecha(), row.getEstado(), row.getRuta(), row.getActPendiente(), row.getAssetsCopiado(), row.getCodigoFeria());
	}


	//---crea una nueva fila en la tabla de datos de actualización---
	protected long insertRowDatosActualizacion(String fecha, String estado, String ruta, String actPendiente, String assetsCopiado, String codigoFeria) 
	{
		// Acts as an upsert per feria: 0 is returned when an existing row is updated, and the new
		// row id, or -1, when a row is inserted.
		ContentValues initialValues = new ContentValues();
		long l =0;
		initialValues.put(KEY_DATOS_ACTUALIZACION_FECHA, fecha);
		initialValues.put(KEY_DATOS_ACTUALIZACION_ESTADO, estado);
		initialValues.put(KEY_DATOS_ACTUALIZACION_CODIGO_FERIA, codigoFeria);
		
		//Los valores que llegan a null se toman de la fila existente de la feria, o vacíos si no hay
		if(ruta != null){
			initialValues.put(KEY_DATOS_ACTUALIZACION_RUTA, ruta);	
		}else{
			DatosActualizacionRow datosAnt = getRowDatosActualizacionByFeria(codigoFeria);
			if(datosAnt != null) {
				initialValues.put(KEY_DATOS_ACTUALIZACION_RUTA, datosAnt.getRuta());
			}else{
				initialValues.put(KEY_DATOS_ACTUALIZACION_RUTA, "");
			}
		}

		// Example: for feria F1 already stored with actualizacionPendiente "S", a call with
		// actPendiente null keeps "S"; for a feria with no row it is stored as "".
		if(actPendiente != null)
			initialValues.put(KEY_DATOS_ACTUALIZACION_PENDIENTE, actPendiente);
		else{
			DatosActualizacionRow datosAnt =getRowDatosActualizacionByFeria(codigoFeria);
			if(datosAnt != null) {
				initialValues.put(KEY_DATOS_ACTUALIZACION_PENDIENTE, datosAnt.getActPendiente());	
			}else{
				initialValues.put(KEY_DATOS_ACTUALIZACION_PENDIENTE, "");
			}
		}

		if(assetsCopiado != null)
			initialValues.put(KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, assetsCopiado);
		else{
			DatosActualizacionRow datosAnt =getRowDatosActualizacionByFeria(codigoFeria);
			if(datosAnt != null) {
				initialValues.put(KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, datosAnt.getAssetsCopiado());
			}else{
				initialValues.put(KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, "");
			}
		}

		// When the feria already has a row, updateRowDatosActualizacion does the work and repeats
		// the null filling itself; the values prepared above are used only for the insert.
		if(getRowDatosActualizacionByFeria(codigoFeria)!=null){
			updateRowDatosActualizacion(fecha, estado, ruta, actPendiente, assetsCopiado, codigoFeria);	
		}else{
			l = db.insert(DATABASE_TABLE_DATOS_ACTUALIZACION, null, initialValues);
		}

		return l;
	}

	//---actualiza una fila (datos de actualización)---
	public void updateRowDatosActualizacion(String fecha, String estado, String ruta, String actPendiente, String assetsCopiado, String codigoFeria) 
	{
		// fecha and estado are written as given, even when null. Only ruta, actPendiente and
		// assetsCopiado fall back to the stored row or "".
		ContentValues args = new ContentValues();
		
		args.put(KEY_DATOS_ACTUALIZACION_FECHA, fecha);
		args.put(KEY_DATOS_ACTUALIZACION_ESTADO, estado);
		
		if(ruta != null)
			args.put(KEY_DATOS_ACTUALIZACION_RUTA, ruta);
		else{
			DatosActualizacionRow datosAnt = getRowDatosActualizacionByFeria(codigoFeria);
			if(datosAnt != null) {
				args.put(KEY_DATOS_ACTUALIZACION_RUTA, datosAnt.getRuta());	
			}else{
				args.put(KEY_DATOS_ACTUALIZACION_RUTA, "");
			}
		}

		if(actPendiente != null)
			args.put(KEY_DATOS_ACTUALIZACION_PENDIENTE, actPendiente);
		else{
			DatosActualizacionRow datosAnt = getRowDatosActualizacionByFeria(codigoFeria);
			if(datosAnt != null) {
				args.put(KEY_DATOS_ACTUALIZACION_PENDIENTE, datosAnt.getActPendiente());
			}else{
				args.put(KEY_DATOS_ACTUALIZACION_PENDIENTE, "");
			}
		}

		if(assetsCopiado != null)
			args.put(KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, assetsCopiado);
		else
		{
			DatosActualizacionRow datosAnt = getRowDatosActualizacionByFeria(codigoFeria);
			if(datosAnt != null) {
				args.put(KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, datosAnt.getAssetsCopiado());
			}else{
				args.put(KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, "");
			}
		}		

		// Updates every row of this feria. When the feria has none, nothing changes and no row is
		// created.
		db.update(DATABASE_TABLE_DATOS_ACTUALIZACION, args, KEY_DATOS_ACTUALIZACION_CODIGO_FERIA + "=?", new String[]{codigoFeria});	
	}

	//---borra todas las filas (datosActualizacion)---
	public int deleteAllRowsDatosActualizacion() 
	{
		int rowsDeleted = 0;

		if (db != null)
		{
			rowsDeleted = db.delete(DATABASE_TABLE_DATOS_ACTUALIZACION, "1", null);			
			Log.i(TAG,"rowsDeleted: " + rowsDeleted);
		}

		return rowsDeleted;
	}

	//---recuperar una fila/es (datos de Actualizacion)---
	public DatosActualizacionRow getRowDatosActualizacion() throws SQLException 
	{
		// Reads one row from the whole table regardless of feria; without an ORDER BY, SQLite
		// decides which row comes first. Null fecha and estado become "", while the other fields
		// may stay null.
		DatosActualizacionRow row =null;
		if (db != null)
		{
			Cursor mCursor = db.query(true, DATABASE_TABLE_DATOS_ACTUALIZACION, new String[] {
					KEY_DATOS_ACTUALIZACION_FECHA, KEY_DATOS_ACTUALIZACION_ESTADO,
					KEY_DATOS_ACTUALIZACION_RUTA, KEY_DATOS_ACTUALIZACION_PENDIENTE, 
					KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, KEY_DATOS_ACTUALIZACION_CODIGO_FERIA}, null, new String[] {}, null,
					null, null, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				row = new DatosActualizacionRow();

				row.setFecha(mCursor.getString(0) == null ? "" : mCursor.getString(0));
				row.setEstado(mCursor.getString(1) == null ? "" : mCursor.getString(1));
				row.setRuta(mCursor.getString(2));
				row.setActPendiente(mCursor.getString(3));
				row.setAssetsCopiado(mCursor.getString(4));
				row.setCodigoFeria(mCursor.getString(5));
			} 
			mCursor.close();
		}
		return row;
	}
	
	/**
	 * Returns every update row, with identical rows collapsed because the query is distinct. The
	 * list is empty, never null, when the table is empty or the database is not open.
	 */
	public List<DatosActualizacionRow> getAllRowDatosActualizacionRows() throws SQLException 
	{
		List<DatosActualizacionRow> allRows = new ArrayList<DatosActualizacionRow>();

		if (db != null)
		{
			Cursor mCursor = db.query(true, DATABASE_TABLE_DATOS_ACTUALIZACION, new String[] {
					KEY_DATOS_ACTUALIZACION_FECHA, KEY_DATOS_ACTUALIZACION_ESTADO,
					KEY_DATOS_ACTUALIZACION_RUTA, KEY_DATOS_ACTUALIZACION_PENDIENTE, 
					KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, KEY_DATOS_ACTUALIZACION_CODIGO_FERIA}, null, new String[] {}, null,
					null, null, null);
			if (mCursor.moveToFirst()) {
				do {
					DatosActualizacionRow row = new DatosActualizacionRow();
					row.setFecha(mCursor.getString(0) == null ? "" : mCursor.getString(0));
					row.setEstado(mCursor.getString(1) == null ? "" : mCursor.getString(1));
					row.setRuta(mCursor.getString(2));
					row.setActPendiente(mCursor.getString(3));
					row.setAssetsCopiado(mCursor.getString(4));
					row.setCodigoFeria(mCursor.getString(5));
					
					allRows.add(row);
					
				} while (mCursor.moveToNext());
			}

			mCursor.close();
		}
		
		return allRows;
	}

	// recuperar una fila (datos de Actualizacion por codigo de Feria)
	public DatosActualizacionRow getRowDatosActualizacionByFeria(String codigoFeria) throws SQLException 
	{
		// Null when the feria has no row or the database is not open. The insert and update
		// methods for this table use it to choose between insert and update and to fill null
		// fields.
		DatosActualizacionRow row = null;
		if (db != null)
		{
			Cursor mCursor = db.query(true, DATABASE_TABLE_DATOS_ACTUALIZACION, new String[] {
					KEY_DATOS_ACTUALIZACION_FECHA, KEY_DATOS_ACTUALIZACION_ESTADO,
					KEY_DATOS_ACTUALIZACION_RUTA, KEY_DATOS_ACTUALIZACION_PENDIENTE, 
					KEY_DATOS_ACTUALIZACION_ASSETS_COPIADO, KEY_DATOS_ACTUALIZACION_CODIGO_FERIA}, KEY_DATOS_ACTUALIZACION_CODIGO_FERIA + "=?",
					new String[]{codigoFeria}, null,
					null, null, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				row = new DatosActualizacionRow();
				

				row.setFecha(mCursor.getString(0) == null ? "" : mCursor.getString(0));
				row.setEstado(mCursor.getString(1) == null ? "" : mCursor.getString(1));
				row.setRuta(mCursor.getString(2));
				row.setActPendiente(mCursor.getString(3));
				row.setAssetsCopiado(mCursor.getString(4));
				row.setCodigoFeria(mCursor.getString(5));
			} 
			mCursor.close();
		}

		return row;
	}

	//CODIGOS QR
	public long insertCodigoQR(String codigoFeria, int estado, String codigo, String datosCodigoQR, String fecha) {
		// Stores a scan without checking for duplicates; alreadyExists is the lookup for an
		// existing codigo. SQLite assigns the id and returns it, or -1 on failure.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CODIGO_QR_CODIGO_FERIA, codigoFeria);
		initialValues.put(KEY_CODIGO_QR_ESTADO, estado);
		initialValues.put(KEY_CODIGO_QR_CODIGO, codigo);
		initialValues.put(KEY_CODIGO_QR_DATOS_QR, datosCodigoQR);
		initialValues.put(KEY_CODIGO_QR_FECHA, fecha);

		return db.insert(DATABASE_TABLE_CODIGOS_QR, null, initialValues);
	}

	public List<CodigoQR> getCodigosQRNoSincronizados(String codigoFeria) {
		List<CodigoQR> codigosQR = new ArrayList<CodigoQR>();

		if (db != null)
		{
			// estado is an integer column and the status id is bound as text. SQLite's integer
			// affinity converts the text operand to a number before comparing, so a numeric string
			// such as "2" matches a stored 2. Only id and datosCodigoQR are read into each
			// CodigoQR.
			Cursor mCursor = db.query(true, DATABASE_TABLE_CODIGOS_QR, new String[] { KEY_CODIGO_QR_ID, KEY_CODIGO_QR_DATOS_QR}, 
					KEY_CODIGO_QR_CODIGO_FERIA + "=? AND " +
							KEY_CODIGO_QR_ESTADO + "=?", new String[]{codigoFeria, EstadoCodigoQR.CODIGO_QR_NO_SINCRONIZADO_ID}, null, null, null, null);

			if (mCursor.moveToFirst()) {

				do {
					CodigoQR codigo = new CodigoQR();
					codigo.setId(mCursor.getInt(0));
					codigo.setCodigoQR(mCursor.getString(1));

					codigosQR.add(codigo);
				} while (mCursor.moveToNext());
			} 

			mCursor.close();
		}

		return codigosQR;
	}

	// actualiza una fila (codigosQR)
	public void updateCodigoQRNoSincronizados(CodigoQR codigo) {
		ContentValues args = new ContentValues();

		// Stores nombre, empresa and email as JSON object text, each value quoted and escaped,
		// replacing whatever was in datosCodigoQR.
		String datosCodigo = "{\"nombre\":" + JSONObject.quote(codigo.getNombre()) + "," +
				"\"empresa\":" + JSONObject.quote(codigo.getEmpresa()) + "," +
				"\"email\":" + JSONObject.quote(codigo.getMail()) + "}";

		args.put(KEY_CODIGO_QR_DATOS_QR, datosCodigo);
		// estado takes codigo.getSincronizado() as the row's new status.
		args.put(KEY_CODIGO_QR_ESTADO, codigo.getSincronizado());

		// getId() must not be null. The id is written into the where clause as a number instead of
		// being bound.
		Long codigoId = codigo.getId().longValue();

		db.update(DATABASE_TABLE_CODIGOS_QR, args, KEY_CODIGO_QR_ID
				+ "=" + codigoId, null);

	}

	// Borra una fila (codigosQR)
	public boolean deleteCodigoQR(CodigoQR codigo) 
	{
		boolean resul = false;

		if (db != null)
		{
			// Deletes by id alone, so the CodigoQR needs only its id set; true when a row was
			// removed.
			if (db.delete(DATABASE_TABLE_CODIGOS_QR, KEY_CODIGO_QR_ID + "=?", new String[]{codigo.getId().toString()}) > 0) 
				resul = true;
			else 
				resul = false;
		}
		return resul;
	}

	/**
	 * Searches codigo across all ferias. Returns a CodigoQR holding only the id of the first
	 * match, or null when nothing matches or the database is not open.
	 */
	public CodigoQR alreadyExists(String codigo) {
		CodigoQR codigoExistente = null;

		if (db != null)
		{
			Cursor mCursor = db.query(true, DATABASE_TABLE_CODIGOS_QR, new String[] { KEY_CODIGO_QR_ID}, 
					KEY_CODIGO_QR_CODIGO + "=?", new String[]{codigo}, null, null, null, null);

			if (mCursor.moveToFirst()) {
				codigoExistente = new CodigoQR();
				codigoExistente.setId(mCursor.getInt(0));
			}

			mCursor.close();
		}

		return codigoExistente;
	}		

	// actualiza la fecha de lectura de una fila (codigosQR)
	public void updateFechaLectura(CodigoQR codigo) {
		ContentValues args = new ContentValues();

		args.put(KEY_CODIGO_QR_FECHA, codigo.getFecha());

		Long codigoId = codigo.getId().longValue();

		// Changes only fecha of the row with this id; every other column keeps its value.
		db.update(DATABASE_TABLE_CODIGOS_QR, args, KEY_CODIGO_QR_ID
				+ "=" + codigoId, null);
	}	

	/**
	 * Overwrites fecha, datosCodigoQR and estado of the row with this id from the object's current
	 * values, while codigo and codigoFeria keep their stored values.
	 */
	public void updateCodigo(CodigoQR codigo) {
		ContentValues args = new ContentValues();

		args.put(KEY_CODIGO_QR_FECHA, codigo.getFecha());
		args.put(KEY_CODIGO_QR_DATOS_QR, codigo.getCodigoQR());
		args.put(KEY_CODIGO_QR_ESTADO, codigo.getSincronizado());

		Long codigoId = codigo.getId().longValue();

		db.update(DATABASE_TABLE_CODIGOS_QR, args, KEY_CODIGO_QR_ID
				+ "=" + codigoId, null);

	}			
	
	//PUSH NOTIFICATIONS
	//---recuperar el valor del parámetro 'Registro' (configuracionPN)----
	public String getConfigurationPushNotifications() throws SQLException 
	{
		// Returns the stored text of the Registro parameter, '0' or '1' as seeded, or "" when the
		// row is missing or the database is not open.
		String activo = "";

		if (db != null)
		{
			Cursor mCursor = db.query(true, DATABASE_TABLE_CONFIGURACION_PUSH, new String[] { 
					KEY_CONFIGURACION_PUSH_VALOR},
					KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO + "=?",
					new String[]{"Registro"}, null, null, null, null);

			if (mCursor.moveToFirst()) {
				activo = mCursor.getString(0);
			} 
			mCursor.close();
		}

		return activo;
	}
	
	/**
	 * onCreate and onUpgrade do not seed VersionCode, so -1 comes back until
	 * insertRowConfiguracionPN has stored it. The text value is read with getInt, which converts
	 * numeric text.
	 */
	public int getAppVersionCode() 
	{
		int versionCode = -1;
		if (db != null)
		{
			Cursor mCursor = db.query(true, DATABASE_TABLE_CONFIGURACION_PUSH, new String[] { 
					KEY_CONFIGURACION_PUSH_VALOR},
					KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO + "=?",
					new String[]{"VersionCode"}, null, null, null, null);

			if (mCursor.moveToFirst()) {
				versionCode = mCursor.getInt(0);
			} 
			mCursor.close();
		}

		return versionCode;
	}

	public void updateAppVersionCode(String VersionCodeString) 
	{
		ContentValues args = new ContentValues();

		args.put(KEY_CONFIGURACION_PUSH_VALOR, VersionCodeString);
		// Only changes an existing VersionCode row. If none exists, no row is affected and
		// getAppVersionCode keeps returning -1.
		db.update(DATABASE_TABLE_CONFIGURACION_PUSH, args, KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO + "= 'VersionCode'", null);
	}

	/**
	 * Adds a row named VersionCode with the given text as its value, which is the name
	 * getAppVersionCode and updateAppVersionCode look up. Calling it again adds another row, and
	 * getAppVersionCode then reads whichever match the query returns first.
	 */
	public void insertRowConfiguracionPN(String nombreParametro, String versionCodeString) 
	{
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CONFIGURACION_PUSH_NOMBRE_PARAMETRO, "VersionCode");
		initialValues.put(KEY_CONFIGURACION_PUSH_VALOR, versionCodeString);

		db.insert(DATABASE_TABLE_CONFIGURACION_PUSH, null, initialValues);
	}

}
