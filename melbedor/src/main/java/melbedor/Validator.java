/*
 * Registers the declaration name and its date-version table with the inherited validator base,
 * through initialize, each time a Validator is built.
 */
package melbedor;

import dec.ValidatorRoot;

public class Validator extends ValidatorRoot
{
    public final static String DECLARATION_name = "s1061";

    //{{DATE_VERSIONS; tip=V...}}
    private static String[] _dateVersionTable = {"2016-12 J1.2.0 0 0 2019-03-20","2019-12 J2.1.1 1 0 2023-03-14"};
    //{{DATE_VERSIONS;}}

    public Validator()
    {
        initialize(DECLARATION_name, _dateVersionTable);
    }
}
