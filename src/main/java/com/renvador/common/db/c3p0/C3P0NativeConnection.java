/*
 * Unwraps a c3p0 pooled connection to the JDBC connection it wraps. c3p0 calls the static
 * getRawConnection reflectively and substitutes the underlying connection for the RAW_CONNECTION
 * marker, and the method hands that object back unchanged.
 */
package com.renvador.common.db.c3p0;

import com.mchange.v2.c3p0.C3P0ProxyConnection;
import com.mchange.v2.c3p0.impl.NewProxyConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

public class C3P0NativeConnection {
    
    private final Method getRawConnectionMethod;


    public C3P0NativeConnection () throws NoSuchMethodException, SecurityException{
        // getMethod finds the public static method, so the constructor throws
        // NoSuchMethodException only if that signature changes.
        this.getRawConnectionMethod = getClass().getMethod("getRawConnection", Connection.class);
    }

    public Connection getNativeConnection(Connection conn) throws IllegalAccessException, IllegalArgumentException, 
                                        InvocationTargetException, SQLException {
     // The target is null because the method is static. A connection that is not a
     // NewProxyConnection throws ClassCastException here.
     return (Connection)((NewProxyConnection)conn).rawConnectionOperation(this.getRawConnectionMethod, null, 
                                                        new Object[] {C3P0ProxyConnection.RAW_CONNECTION});
    }

    public static Connection getRawConnection(Connection con){
        return con;
    }
}
