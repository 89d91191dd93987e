package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;

import java.util.Locale;

/**
 * Class:   defSchema
 *
 * This is a wrapper class for syscatSchemata and allows the end user
 * to get or set the schema information
 *
 */
public class defSchema
{
	// Field members

	private defSchemaName schemaName;
	private int schemaOwnerId;
	private defUserName schemaAuthorization;
	private int schemaId;

	/**
	 * Used to store the locale for the schema, set when the catalog
	 * holds both a country and a language code.
	 */
	private Locale locale;

	/*
	 * Constructor:   defSchema
	 *
	 * This constructor is used to construct an instance of defSchema.
	 */
	public defSchema()
		throws dbexcpException
	{
		schemaName = new defSchemaName();
		// -1 marks a schema that has not been loaded from the catalog.
		schemaId = -1;
		schemaAuthorization = new defUserName();
	}

	/*
	 * Method:	getDefinition
	 *
	 * This method sets the defSchema information by reading the
	 * sysCat information
	 *
	 * @Param:	sName - a parseToken containing the name of the
	 *			schema whose information is required
	 *
	 * @Returns: boolean - <TRUE> if the schema's information was
	 *			 found in sysCat, otherwise <FALSE>
	 *
	 * @Throws:  dbexcpException
	 */
	public boolean getDefinition(parseToken sName)
		throws dbexcpException
	{
		// A false return leaves this object's fields unchanged.
		syscatSchemata sysSchemata =
			syscatStatic.getSchema(sName.getStringValue());

		if (sysSchemata == null)
		{
			// If schemad is invalid/unknown
			return false;
		}
		else
		{
			// We've got the information back from sysCat, so
			// we need to set the fields accordingly
			loadSchema(sysSchemata);
		}

		return true;
	}

	/**
	 * get the schema information based on its id
	 */
	public boolean getDefinition(int sId)
		throws dbexcpException
	{
		syscatSchemata sysSchemata = null;

		// Check the sysSchemas for the sId
		if ((sysSchemata = syscatStatic.getSchema(sId)) == null)
		{
			// If schemad is invalid/unknown
			return false;
		}
		else
		{
			// We've got the information back from sysCat, so
			// we need to set the fields accordingly
			loadSchema(sysSchemata);
		}

		return true;
	}

	/*
	 * Method:	getSchemaAuthorization
	 *
	 * This method retrieves the defUserName of the schema
	 *
	 * @Param:  NONE
	 *
	 * @Returns: the schema's defUserName
	 */
	public defUserName getSchemaAuthorization()
	{
		return schemaAuthorization;
	}

	/*
	 * Method:	getSchemaId
	 *
	 * This method retrieves the schemaId of the schema
	 *
	 * @Param:  NONE
	 *
	 * @Returns: the schema's schemaId
	 */
	public int getSchemaId()
	{
		return schemaId;
	}

	/*
	 * Method:	getSchemaOwnerId
	 *
	 * This method retrieves the ownerId of the schema
	 *
	 * @Param:  NONE
	 *
	 * @Returns: the schema's Ownder id
	 */
	public int getSchemaOwnerId()
	{
		return schemaOwnerId;
	}

	/*
	 * Method:	getSchemaName
	 *
	 * This method retrieves the schemaName of the schema
	 *
	 * @Param:  NONE
	 *
	 * @Returns: the schema's defSchemaName
	 */
	public defSchemaName getSchemaName()
	{
		return schemaName;
	}

	/*
	 * Method:		setAuthorization
	 *
	 * This method sets the schema authorization name.
	 *
	 * @Param:		defUserName - the desired defUserName
	 *
	 * @Returns:		void
	 */
	public void setAuthorization(defUserName u)
	{
		schemaAuthorization = u;
	}

	/*
	 * Method:		setSchemaName
	 *
	 * This method sets the schema name.
	 *
	 * @Param:		defSchemaName - the desired defSchemaName
	 *
	 * @Returns:		void
	 */
	public void setSchemaName(defSchemaName sName)
	{
		schemaName = sName;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	// Private members

	/**
	 * Sets the schema with the schema data from a syscatSchemata structure
	 */
	private void loadSchema(syscatSchemata sysSchemata)
	{

		schemaName.setSchemaName(new parseToken(sysSchemata.getSchemaName()));
		schemaOwnerId = sysSchemata.getOwnerId();
		schemaId = sysSchemata.getSchemaId();

		//
		// create locale when both country and language codes are present
		//
		String country = sysSchemata.getCountryCode();
		String language = sysSchemata.getLanguageCode();
		// If either code is empty the locale is left as it was, which is null unless set earlier.
		if (country.length() > 0 && language.length() > 0)
		{
			 // Language is lower-cased and country upper-cased to follow the usual Locale form,
			 // e.g. "EN" and "us" become en_US.
			 locale = new Locale(language.toLowerCase(),
				country.toUpperCase());
		}
	}
}
