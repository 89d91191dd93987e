package com.taldevex.compile;

import com.taldevex.command.commandInterface;
import com.taldevex.def.defArea;
import com.taldevex.parse.parseTokenList;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

// Compile time information of one statement: its command and the query block being compiled.
public class compileContext
{
    private commandInterface command;
    /**
     * compileMain.defineQuery sets this to each block while that block is defined, and restores
     * the previous value afterwards even on failure.
     */
    private qexpQueryBlock currentQueryBlock;
    // Tokens of the statement text, shared by all parsers of the statement.
    private parseTokenList tokenList;
    // Definition area of the statement itself, outside any query block.
    private defArea area;
    // Definition area of the query being parsed, which takes the tables and columns met; null
    // outside a query.
    private defArea queryDefArea;

    /**
     * Token list and area start null; the first getDefArea call makes an empty area.
     */
    public compileContext()
    {
    }

    /**
     * area may be null; then getDefArea makes one on first use.
     */
    public compileContext(parseTokenList tokenList, defArea area)
    {
        this.tokenList = tokenList;
        this.area = area;
    }

    public commandInterface getCommand()
    {
        return command;
    }

    public void setCommand(commandInterface command)
    {
        this.command = command;
    }

    public qexpQueryBlock getCurrentQueryBlock()
    {
        return currentQueryBlock;
    }

    public void setCurrentQueryBlock(qexpQueryBlock currentQueryBlock)
    {
        this.currentQueryBlock = currentQueryBlock;
    }

    public parseTokenList getTokenList()
    {
        return tokenList;
    }

    public void setTokenList(parseTokenList tokenList)
    {
        this.tokenList = tokenList;
    }

    // The statement's def area; made on first use when none was given.
    public defArea getDefArea()
    {
        if (area == null)
        {
            area = new defArea();
        }
        return area;
    }

    public void setDefArea(defArea area)
    {
        this.area = area;
    }

    public defArea getQueryDefArea()
    {
        return queryDefArea;
    }

    public void setQueryDefArea(defArea queryDefArea)
    {
        this.queryDefArea = queryDefArea;
    }

    // Adds a table referenced by the statement to its def area.
    public void addTableReference(refTable table)
    {
        getDefArea().addTableReference(table);
    }
}
