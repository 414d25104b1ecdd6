package org.norreria.wear.ows.common.data;

import android.database.AbstractWindowedCursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.entity.Preconditions;
import org.norreria.wear.ows.entity.OwsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds named columns of data in cursor windows, together with a status code
 * and a metadata bundle.
 */
public class DataHolder implements SafeParcelable {
	
	/**
	 * With no columns, buildCursorWindows returns no windows, so empty holders own nothing to
	 * close and never trigger the leak warning.
	 */
	private static final DataBuilder EMPTY = new DataBuilder(new String[0], null);
	
	boolean closed;
	private final int version;
	private final String[] columns;
	private final Bundle metadata;
	private final CursorWindow[] windows;
	private final int statusCode;
	int[] rowStartIndexes;
	Bundle columnIndexes;
	int rowCount;
	private boolean warnOnLeak;
	private Object leakInfo;

	/**
	 * Used when reading from a parcel; the caller builds the indexes.
	 */
	DataHolder(int version, String[] columns, CursorWindow[] windows,
			int statusCode, Bundle metadata) {
		// The indexes are not built here; the parcel reader calls buildIndexes right after
		// construction.
		closed = false;
		warnOnLeak = true;
		this.version = version;
		this.closed = false;
		this.columns = columns;
		this.windows = windows;
		this.statusCode = statusCode;
		this.metadata = metadata;
	}

	/**
	 * Creates a DataHolder over the given columns and windows.
	 * 
	 * @param columns
	 *            The names of all the columns populated, cannot be null.
	 * @param windows
	 *            The backing storage of the data, cannot be null.
	 * @param statusCode
	 *            The status code for the data.
	 * @param metadata
	 *            A bundle of metadata, may be null.
	 * @throws IllegalArgumentException
	 *             if <code>columns</code> or <code>windows</code> are null.
	 */
	public DataHolder(String[] columns, CursorWindow[] windows, int statusCode,
			Bundle metadata) {
		closed = false;
		warnOnLeak = true;
		if (columns == null) {
			throw new IllegalArgumentException("null reference");
		} else if (windows == null) {
			throw new IllegalArgumentException("null reference");
		}
		version = 1;
		this.closed = false;
		this.columns = columns;
		this.windows = windows;
		this.statusCode = statusCode;
		this.metadata = metadata;
		// The indexes must exist before any getter or getWindowIndex is used.
		buildIndexes();
	}

	/**
	 * Creates a DataHolder from the rows collected in a builder.
	 */
	public DataHolder(DataBuilder builder, int statusCode, Bundle metadata) {
		// A row limit of -1 copies every row of the builder.
		this(builder.columnNames, buildCursorWindows(builder, -1), statusCode, metadata);
	}

	/**
	 * Creates a DataHolder from the windows of a cursor. The cursor is closed
	 * afterwards.
	 * 
	 * @see #windowsFromCursor(AbstractWindowedCursor)
	 */
	public DataHolder(AbstractWindowedCursor cursor, int statusCode,
			Bundle metadata) {
		// windowsFromCursor closes the cursor, so callers must not use it afterwards.
		this(cursor.getColumnNames(), windowsFromCursor(cursor), statusCode,
				metadata);
	}

	/**
	 * Creates a DataHolder from a builder, without metadata.
	 * 
	 * @see #builder(String[])
	 */
	public DataHolder(DataBuilder builder, int statusCode) {
		this(builder, statusCode, null);
	}

	/**
	 * Maps column names to their indexes and records the first row of each
	 * window.
	 * 
	 * @see #getWindowIndex(int)
	 */
	public final void buildIndexes() {
		columnIndexes = new Bundle();
		Bundle indexes = columnIndexes;

		// If a column name appears twice, the later position wins.
		for (int i = 0; i < columns.length; i++)
			indexes.putInt(columns[i], i);

		rowStartIndexes = new int[windows.length];
		int startIndex = 0;

		// Each window's first row is the running total, and rows a window repeats from earlier
		// windows are not counted again. For example, windows starting at 0 with 50 rows and at 40
		// with 30 rows give starts {0, 50} and rowCount 70.
		for (int i = 0; i < windows.length; i++) {
			rowStartIndexes[i] = startIndex;
			int startPos = startIndex - windows[i].getStartPosition();
			startIndex += windows[i].getNumRows() - startPos;
		}
		rowCount = startIndex;
	}
	
	/**
	 * Creates a builder for the given columns.
	 * 
	 * @param columns
	 *            The names of all the columns to be used in the DataHolder.
	 * @return A builder without rows for the given columns.
	 */
	public static DataBuilder builder(String[] columns) {
		return new DataBuilder(columns, null);
	}
	
	/**
	 * Creates a data holder without any rows.
	 * 
	 * @param statusCode
	 *            The status code for the data.
	 * @param metadata
	 *            A bundle of metadata for the data holder. May be null.
	 * @return An empty data holder.
	 */
	public static DataHolder createEmpty(int statusCode, Bundle metadata) {
		return new DataHolder(EMPTY, statusCode, metadata);
	}
	
	/**
	 * Creates a data holder with no metadata.
	 * 
	 * @param statusCode
	 *            The status code for the data.
	 * @return An empty data holder.
	 * @see #createEmpty(int, Bundle)
	 */
	public static DataHolder empty(int statusCode) {
		return createEmpty(statusCode, null);
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// The warning and close happen only when there are windows to release that were not
			// already closed.
			if (warnOnLeak && windows.length > 0 && !closed) {
				OwsLogger.error(
						"DataHolder",
						"Internal data leak within a DataBuffer detected! Be sure to explicitly call release() on all DataBuffer extending objects when you are done with them. ("
								+ (leakInfo == null ? null : (new StringBuilder(
										"internal object: ")).append(
										leakInfo.toString()).toString()) + ")");
				close();
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Closes the contents of this class, releasing any underlying resources, and
	 * marks this buffer as unreadable.
	 */
	public void close() {
		// The lock and the flag together make repeated or concurrent calls close each window once.
		synchronized (this) {
			if (!closed) {
				closed = true;
				for (int i = 0; i < windows.length; i++) {
					windows[i].close();
				}
			}
			return;
		}
	}

	private void validateColumnAndRow(String column, int rowNum) {
		// The column is checked before the closed state. The row is checked against the total
		// count across all windows, not against one window.
		while (!(columnIndexes != null && columnIndexes.containsKey(column)))
			throw new IllegalArgumentException((new StringBuilder(
					"No such column: ")).append(column).toString());
		if (isClosed())
			throw new IllegalArgumentException("Buffer is closed");
		if (rowNum < 0 || rowNum >= rowCount)
			throw new CursorIndexOutOfBoundsException(rowNum, rowCount);
		else
			return;
	}

	/**
	 * Returns whether this buffer has been closed.
	 */
	public final boolean isClosed() {
		return closed;
	}

	/**
	 * Returns the String value contained at {@code row} in the {@code column}
	 * passed in.
	 */
	public final String getString(String column, int row, int windowIndex) {
		validateColumnAndRow(column, row);
		// The row is passed unchanged, so windowIndex has to name the window that holds it (see
		// getWindowIndex).
		return windows[windowIndex].getString(row,
				columnIndexes.getInt(column));
	}

	/**
	 * Returns the int value contained at {@code row} in the {@code column}
	 * passed in.
	 */
	public final int getInt(String column, int row, int windowIndex) {
		validateColumnAndRow(column, row);
		return windows[windowIndex].getInt(row, columnIndexes
				.getInt(column));
	}

	/**
	 * Returns the byte array value contained at {@code row} in the
	 * {@code column} passed in.
	 */
	public final byte[] getBlob(String column, int row, int windowIndex) {
		validateColumnAndRow(column, row);
		return windows[windowIndex].getBlob(row,
				columnIndexes.getInt(column));
	}

	public int getStatusCode() {
		return statusCode;
	}

	public final int getCount() {
		return rowCount;
	}

	/**
	 * Returns the index of the window that holds the given row.
	 */
	public final int getWindowIndex(int row) {
		int lastLargestRowIndex = 0;
		boolean rowInRange;

		// A row outside 0 to rowCount - 1 fails the state check.
		rowInRange = !(row < 0 || row >= rowCount);
		Preconditions.checkState(rowInRange);
		// This finds the last window whose first row is not after row. With starts {0, 50}, row 20
		// gives 0; row 60 runs past the end and gives 1.
		for (lastLargestRowIndex = 0; lastLargestRowIndex < rowStartIndexes.length; lastLargestRowIndex++) {
			if (row < rowStartIndexes[lastLargestRowIndex]) {
				lastLargestRowIndex--;
				break;
			}
		}

		return lastLargestRowIndex == rowStartIndexes.length ? lastLargestRowIndex - 1
				: lastLargestRowIndex;
	}

	/**
	 * Takes the cursor windows of a cursor, filling new windows where the
	 * cursor has none. This method will close the cursor before returning.
	 * 
	 * @param cursor
	 *            The cursor to read. Upon returning from this method the
	 *            cursor is closed.
	 * @return An array of CursorWindow objects (including those windows grabbed
	 *         from the cursor) which contains all the information in the cursor.
	 */
	public static CursorWindow[] windowsFromCursor(AbstractWindowedCursor cursor) {
		List cursorList = new ArrayList<CursorWindow>();

		try {
			int cursorCount = cursor.getCount();
			 
			int romIndex = 0;
			OwsLogger.debug("DataHolder", "cursorCount = " + cursorCount);
			// The cursor's own window is taken only if it begins at row 0. Acquiring a reference
			// and detaching it keeps the window open when the cursor is closed.
			CursorWindow window = cursor.getWindow();
			if (window != null && window.getStartPosition() == 0) {
				romIndex = window.getNumRows();
				window.acquireReference();
				cursor.setWindow(null);
				cursorList.add(window);
			} else {
				romIndex = 0;
			}

			// Each pass resumes after the previous window's last row (its start plus its row
			// count).
			for (; romIndex < cursorCount
					&& cursor.moveToPosition(romIndex); romIndex += window
					.getNumRows()) {

				window = cursor.getWindow();
				if (window != null) {
					window.acquireReference();
					cursor.setWindow(null);
				} else {
					// Where the cursor has no window, a new one is filled from the current row.
					window = new CursorWindow("DataHolder");
					window.setStartPosition(romIndex);
					OwsLogger.debug("DataHolder", "window1.getNumRows() = "
							+ window.getNumRows() + ", romIndex = " + romIndex);
					cursor.fillWindow(romIndex, window);
				}
				// An empty window ends the loop, so it cannot spin at the same position.
				if (window.getNumRows() == 0) {
					break;
				}
				cursorList.add(window);
				romIndex = window.getStartPosition();
			}
		} finally {
			// The cursor is closed on every path, including failure.
			cursor.close();
		}
		CursorWindow cursorWindows[] = (CursorWindow[]) cursorList
				.toArray(new CursorWindow[cursorList.size()]);
		return cursorWindows;
	}
	
	private static CursorWindow[] buildCursorWindows(DataBuilder builder, int rowLimit) {
		OwsLogger.verbose("DataHolder", "buildCursorWindow()");
		CursorWindow[] windows;
		if (builder.columnNames.length == 0) {
			windows = new CursorWindow[0];
		} else {
			List rows = builder.rows;
			// A negative limit, or one at or above the row count, keeps every row.
			if (rowLimit >= 0 && rowLimit < builder.rows.size()) {
				rows = builder.rows.subList(0, rowLimit);
			} else {
				rows = builder.rows;
			}
			int count = rows.size();
			CursorWindow window = new CursorWindow("DataHolder");
			List cursorWindows = new ArrayList();
			cursorWindows.add(window);
			window.setNumColumns(builder.columnNames.length);
			// rowIndex advances only after a row is fully written; a row that fails is retried in
			// a fresh window.
			for (int rowIndex = 0; rowIndex < count; ) {
				try {
					if (!window.allocRow()) {
						OwsLogger.verbose(
								"DataHolder",
								(new StringBuilder(
										"Allocating additional cursor window for large data set (row "))
										.append(rowIndex).append(")").toString());
						window = new CursorWindow("DataHolder");
						window.setStartPosition(rowIndex);
						window.setNumColumns(builder.columnNames.length);
						cursorWindows.add(window);
						// If even an empty new window cannot take a row, that window is dropped
						// and the windows built so far are returned, leaving the remaining rows
						// out.
						if (!window.allocRow()) {
							OwsLogger.error("DataHolder",
									"Unable to allocate row to hold data");
							cursorWindows.remove(window);
							windows = (CursorWindow[]) cursorWindows
									.toArray(new CursorWindow[cursorWindows
											.size()]);
							return windows;
						}
					}
					boolean success = true;
					Map rowMap = (Map) rows.get(rowIndex);
					for (int column = 0; column < builder.columnNames.length
							&& success; column++) {
						String columnName = builder.columnNames[column];
						Object value = rowMap.get(columnName);
						OwsLogger.verbose("DataHolder", "row = " + rowIndex
								+ ", column " + column + " name: " + columnName
								+ ", value: " + value);
						if (value == null) {
							success = window.putNull(rowIndex, column);
						} else {
							 
							if (value instanceof String) {
								success = window.putString((String) value,
										rowIndex, column);
							} else if (value instanceof Long) {
								success = window.putLong(((Long) value)
										.longValue(), rowIndex, column);
							} else if (value instanceof Integer) {
								// Integer and Boolean values are stored as longs (true as 1, false
								// as 0), and Float is widened to double, so readers see them as
								// those types.
								success = window.putLong(((Integer) value)
										.intValue(), rowIndex, column);
							} else if (value instanceof Boolean) {
								success = window.putLong(
										((Boolean) value).booleanValue() ? 1L
												: 0L, rowIndex, column);
							} else if (value instanceof byte[]) {
								success = window.putBlob((byte[]) value,
										rowIndex, column);
							} else if (value instanceof Double) {
								success = window.putDouble(
										((Double) value).doubleValue(),
										rowIndex, column);
							} else if (value instanceof Float) {
								success = window.putDouble(
										((Float) value).floatValue(), rowIndex,
										column);
							} else {
								throw new IllegalArgumentException(
										(new StringBuilder(
												"Unsupported object for column "))
												.append(columnName).append(": ")
												.append(value).toString());
							}
						}
					}
					if (!success) {
						OwsLogger.warn(
								"DataHolder",
								(new StringBuilder(
										"Couldn't populate window data for row ")
										.append(rowIndex)
										.append(" - allocating new window.")).toString());
						// The partial row is freed so the old window ends at the previous row
						// before the retry.
						window.freeLastRow();
						// A row that does not fit even into an empty window ends the build like
						// a failed allocation, leaving the remaining rows out.
						if (window.getNumRows() == 0) {
							OwsLogger.error("DataHolder",
									"Unable to fit row into an empty window");
							cursorWindows.remove(window);
							window.close();
							windows = (CursorWindow[]) cursorWindows
									.toArray(new CursorWindow[cursorWindows
											.size()]);
							return windows;
						}
						window = new CursorWindow("DataHolder");
						// the new window holds rows from this row on
						window.setStartPosition(rowIndex);
						window.setNumColumns(builder.columnNames.length);
						cursorWindows.add(window);
					} else {
						rowIndex++;
					}
				} catch (RuntimeException e) {
					// Any failure, including an unsupported value type, closes every window made
					// so far before rethrowing.
					int cursorWindowSize = cursorWindows.size();
					 
					for (int i = 0; i < cursorWindowSize; i++) {
						CursorWindow cursorWindow = (CursorWindow) cursorWindows
								.get(i);
						cursorWindow.close();
					}
					throw e;
				}
				 
			}
 
			windows = (CursorWindow[]) cursorWindows
					.toArray(new CursorWindow[cursorWindows.size()]);
		}
		return windows;
	}

	public static final Parcelable.Creator<DataHolder> CREATOR = new Parcelable.Creator<DataHolder>() {
		@Override
		public DataHolder createFromParcel(Parcel in) {
			return read(in);
		}
		public DataHolder read(Parcel in) {
			String[] columns = null;
			CursorWindow[] windows = null;
			Bundle bundle = null;
			int version = 0;
			int statusCode = 0;
			int versionEnd = SafeParcelReader.validateObjectHeader(in);
			while (in.dataPosition() < versionEnd) {
				int fieldHeader = in.readInt();
				// The low 16 bits of the header hold the field id. 1000 is the version, kept apart
				// from data fields 1 to 4.
				switch (0xffff & fieldHeader) {
				default:
					SafeParcelReader.skipUnknownField(in, fieldHeader);
					break;

				case 1:
					columns = SafeParcelReader.createStringArray(in, fieldHeader);
					break;

				case 2:
					windows = (CursorWindow[]) SafeParcelReader.createTypedArray(in,
							fieldHeader, CursorWindow.CREATOR);
					break;
				case 3:
					statusCode = SafeParcelReader.readInt(in, fieldHeader);
					break;

				case 4:
					bundle = SafeParcelReader.createBundle(in, fieldHeader);
					break;

				case 1000:
					version = SafeParcelReader.readInt(in, fieldHeader);
					break;
				}
			}
			// Reading past the object's end is treated as a corrupt parcel.
			if (in.dataPosition() != versionEnd)
				throw new RuntimeException(
						(new StringBuilder("Overread allowed size end="))
								.append(versionEnd).append(" Parcel: pos = ")
								.append(in.dataPosition()).append(" size = ")
								.append(in.dataSize()).toString());
			DataHolder dataholder = new DataHolder(version, columns, windows,
					statusCode, bundle);
			// The column and row indexes are not parceled, so they are rebuilt here.
			dataholder.buildIndexes();
			return dataholder;
		}

		@Override
		public DataHolder[] newArray(int size) {
			return new DataHolder[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		writeData(dest, arg1);
	}

	private void writeData(Parcel dest, int flags) {
		// The ids here must match those read in CREATOR; the write order does not matter to the
		// reader.
		int startPos = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeStringArray(dest, 1, columns, false);
		SafeParcelWriter.writeInt(dest, 1000, version);
		SafeParcelWriter.writeTypedArray(dest, 2, windows, flags, false);
		SafeParcelWriter.writeInt(dest, 3, statusCode);
		SafeParcelWriter.writeBundle(dest, 4, metadata, false);
		SafeParcelWriter.finishObjectHeader(dest, startPos);
	}

	public final void setLeakInfo(Object leakInfo) {
		this.leakInfo = leakInfo;
	}
}
