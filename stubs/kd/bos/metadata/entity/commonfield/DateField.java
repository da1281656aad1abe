// Stand-in for the Kingdee Cosmic platform (designer metadata): a date field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DateProp;

public class DateField extends Field<DateProp> {
}
