package com.taldevex.jdbc;

import com.taldevex.api.apiParameterMetaData;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expMarker;
import com.taldevex.util.utilSQL;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

// Descriptions of the parameter markers of a prepared statement.
public class jdbcParameterMetaData implements ParameterMetaData
{
    /**
     * The statement's expMarker objects in marker order; null when it has none.
     */
    private collxnVector parameterMarkers;

    public jdbcParameterMetaData(collxnVector parameterMarkers)
    {
        this.parameterMarkers = parameterMarkers;
    }

    public String getParameterClassName(int param)
        throws SQLException
    {
        return utilSQL.getTypeClassName(marker(param).getParameterType());
    }

    public int getParameterCount()
        throws SQLException
    {
        // With no markers every per-parameter method fails with 86040.
        return parameterMarkers == null ? 0 : parameterMarkers.size();
    }

    public int getParameterMode(int param)
        throws SQLException
    {
        // modes as the routine declares them: OUT (236), INOUT (235), else IN
        switch (marker(param).getParameterMode())
        {
        case 236:
            return parameterModeOut;
        case 235:
            return parameterModeInOut;
        default:
            return parameterModeIn;
        }
    }

    public int getParameterType(int param)
        throws SQLException
    {
        // Converted to a java.sql.Types code, not the engine's own type number.
        return jdbcResultSetMetaData.toJDBCType(marker(param).getParameterType());
    }

    public String getParameterTypeName(int param)
        throws SQLException
    {
        return utilSQL.getTypeName(marker(param).getParameterType());
    }

    public int getPrecision(int param)
        throws SQLException
    {
        // The declared length is reported as the precision.
        return marker(param).getParameterLength();
    }

    public int getScale(int param)
        throws SQLException
    {
        return marker(param).getParameterScale();
    }

    public int isNullable(int param)
        throws SQLException
    {
        // Called only for its range check, so a bad index fails instead of reporting unknown.
        marker(param);
        return parameterNullableUnknown;
    }

    public boolean isSigned(int param)
        throws SQLException
    {
        return utilSQL.isTypeNumeric(marker(param).getParameterType());
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        // Both wrapper methods go through the unsupported-method report.
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }

    // description of a marker, counted from 1; 86040 for one the statement lacks
    private apiParameterMetaData marker(int param)
        throws SQLException
    {
        // Example: with 3 markers, 1 to 3 are valid and 1 reads element 0; 0 or 4 throws.
        if (param < 1 || param > getParameterCount())
        {
            throw new dbexcpException(86040).getSQLException();
        }
        return ((expMarker) parameterMarkers.elementAt(param - 1)).getApiParameterMetaData();
    }
}
