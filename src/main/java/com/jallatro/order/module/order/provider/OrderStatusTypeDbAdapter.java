/*
 * Reads and writes status-type rows (result_code, result_code_name, number) in order_status_type.
 * Unlike the other adapters, it keeps no singleton field of its own. Instead, getInstance asks the
 * base class's class-keyed getInstance and casts the result.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.OrderStatusTypeInfo;

import java.util.List;

public class OrderStatusTypeDbAdapter extends AbstractDbAdapter<OrderStatusTypeInfo> {

	public static OrderStatusTypeDbAdapter getInstance(){
		// The cast succeeds only if the base returns an object of the class passed in.
		return (OrderStatusTypeDbAdapter) getInstance(OrderStatusTypeDbAdapter.class);
	}
	
	@Override
	protected String getTableName() {
		return "order_status_type";
	}

    public List<OrderStatusTypeInfo> queryAll() {
        // No selection is passed, so every status type in the table is returned.
        return super.query(null, null, null);
    }

	@Override
	protected ContentValues setValues(OrderStatusTypeInfo info) {
		ContentValues values = new ContentValues();
		values.put("result_code", info.resultCode);
		values.put("result_code_name", info.resultCodeName);
		// number is stored from an int field and read back with getCursorIntValues.
		values.put("number", info.number);
		return values;
	}

	@Override
	protected OrderStatusTypeInfo parseToModel(Cursor cursor) {
		OrderStatusTypeInfo info = new OrderStatusTypeInfo();
		info.resultCode = getCursorStringValues(cursor,"result_code");
		info.resultCodeName = getCursorStringValues(cursor,"result_code_name");
		info.number = getCursorIntValues(cursor,"number");
		return info;
	}

	@Override
	protected SQLiteDatabase getSqLiteDatabase() {
		return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
	}
}
