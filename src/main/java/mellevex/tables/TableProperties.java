package mellevex.tables;

/**
 * The properties of a table that its cells share.
 */
public class TableProperties {
}
