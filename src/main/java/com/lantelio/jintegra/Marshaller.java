/*
 * Converts a remote call's Java arguments to and from an NDR byte stream, with the layout of each
 * parameter taken from a MemberDesc. Every parameter, struct field and array element is handled in
 * two passes: the first pass writes or reads the fixed-size part, including the referent id of
 * each pointer, and the second pass handles the deferred referents. The firstPass flag switches
 * the behaviour of writeValue, readValue, writeStruct and readStruct between the two passes. While
 * reading, referent ids go into the pendingIds queue in the first pass and are taken back out in
 * the same order in the second. One side calls setVersion and setUuid, then marshalRequest, then
 * readResults; the other side calls readOutParams, then writeReturn.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

/**
 * Holds the member description, the argument array and the per-call pass state. Because firstPass,
 * stream and pendingIds are instance fields changed during every encode or decode, an instance
 * serves one operation at a time.
 */
public class Marshaller {
    /**
     * The params array of this description drives every loop here, and its indices line up with
     * the indices of args.
     */
    MemberDesc      desc;
    /**
     * Causality id that marshalRequest writes into the request header.
     */
    Uuid               uuid;
    /**
     * Arguments by parameter index; an out parameter is held as a one-element array whose element
     * 0 carries the value.
     */
    Object[]        args;
    /**
     * A major version of 0 means unset, and marshalRequest throws while it stays 0.
     */
    int                 majorVersion = 0;
    int                 minorVersion = 0;
    static volatile int counter;

    /**
     * Looks the member up by interface id and operation number. The caller's args array is kept by
     * reference, so readResults later stores out values into the caller's own holders.
     */
    Marshaller(Uuid iid, int opnum, Object args[]) throws
        IOException, AutomationException {
        desc = InterfaceDesc.getMember(iid, opnum);
        Log.log(3, decryptString("") + desc);
        this.args = args;
    }

    /**
     * Leaves args null; readOutParams copes with a null args when it builds its own array.
     */
    Marshaller(MemberDesc desc) throws IOException, AutomationException {
        this.desc = desc;
        Log.log(3, decryptString("") + desc);
    }

    /**
     * The id is written into the request header by marshalRequest.
     */
    void setUuid(Uuid causalityId) {
        this.uuid = causalityId;
    }

    String getName() {
        return desc.name;
    }

    /**
     * Must be called with a nonzero major version before marshalRequest.
     */
    void setVersion(int major, int minor) {
        this.majorVersion = major;
        this.minorVersion = minor;
    }

    /**
     * Leaves desc null; only the stream and the pass state are set, which is what readStruct and
     * the value readers use.
     */
    Marshaller(NdrReader in) {
        this.stream = in;
    }

    /**
     * Writes every out argument in index order and then the return value. The loop is bounded by
     * args.length, and readOutParams builds args with one slot fewer than params. That means the
     * last, return-value parameter is skipped here and written separately below.
     */
    void writeReturn(NdrWriter out, Object returnValue) throws IOException {
        out.reserve(8);
        for (int i = 0; i < args.length; i++) {
            if (desc.params[i].isOut()) {
                Log.log(3,
                        decryptString("") + i + decryptString("") + desc.params[i].name + decryptString("")
                        + Array.get(args[i], 0));
                // writeParam unwraps element 0 of the holder itself, because the parameter is
                // flagged out.
                writeParam(desc.name, desc.params[i], args[i], out);
            }
        }
        // the last parameter carries the return value unless the member returns void
        int last = desc.params.length - 1;
        if (last >= 0 && desc.params[last].isRetval() && desc.params[last].vt != 24) {
            Log.log(3, decryptString("") + returnValue);
            // The return value is wrapped in a one-element array so it takes the same holder path
            // as the out arguments when its parameter is flagged out.
            writeParam(desc.name, desc.params[last], new Object[]{returnValue}, out);
        }
    }

    /**
     * Decodes the incoming arguments into a new args array with one slot fewer than params, since
     * the last parameter is the return value. Example: params (in int, out int[], retval) gives
     * args of length 2. args[0] becomes the Integer read, and args[1] becomes a new int[1] holder.
     */
    Object[] readOutParams(NdrReader in) throws IOException {
        Object[] args = this.args;
        this.args = new Object[desc.params.length - 1];
        if (args != null) {
            // Values already present are carried over for indices that fit, so slots the loop
            // leaves alone keep their earlier content.
            for (int j = 0; j < args.length && j < this.args.length; j++) {
                this.args[j] = args[j];
            }
        }
        stream = in;
        // When a reflective method is present, holder element types come from its Java signature
        // rather than from the description's type list.
        Class[] paramTypes = this.desc.paramTypes;
        if (this.desc.method != null) {
            paramTypes = this.desc.method.getParameterTypes();
        }
        for (int i = 0; i < this.args.length; i++) {
            if (!desc.params[i].isIn()) {
                // out-only parameter: pass an empty holder
                this.args[i] = Array.newInstance(paramTypes[i].getComponentType(), 1);
                continue;
            }
            // readParam runs both passes for this parameter, so val is final here.
            Object val = readParam(desc.name, desc.params[i]);
            Log.log(3,
                    decryptString("") + i + decryptString("") + desc.params[i].name + decryptString("") + val);

            // A skipped parameter is read to keep the stream position but is not stored; its slot
            // keeps the carried-over value.
            if (!desc.params[i].isSkipped()) {

                if (desc.params[i].isOut()) {
                    // An in/out parameter is wrapped in a holder of the Java component type, so
                    // the callee can replace element 0.
                    this.args[i] = Array.newInstance(paramTypes[i].getComponentType(), 1);
                    Array.set(this.args[i], 0, val);

                } else {
                    this.args[i] = val;
                }
            }
        }
        // Every referent id queued in a first pass must be claimed by a second pass; leftovers
        // mean the stream and the description disagree.
        if (!pendingIds.isEmpty()) {
            throw new RuntimeException(Messages.UNCLAIMED_POINTER_IDS);
        }
        return this.args;

    }

    NdrWriter marshalRequest() throws IOException {
        // The version check below runs only after the writer is created, so an unset version costs
        // one unused writer.
        NdrWriter out = new NdrWriter(true, null);
        if (majorVersion == 0) {
            throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED);
        }
        out.reserve(40);
        out.setAligned(true);
        // Header: a nested section with the major and minor version shorts, two zero unsigned
        // ints, the causality uuid and another zero unsigned int.
        out.begin(desc.name + decryptString(""));
        out.begin(decryptString(""));
        out.begin(decryptString(""));
        out.writeShort(majorVersion, decryptString(""), decryptString(""));
        out.writeShort(minorVersion, decryptString(""), decryptString(""));
        out.end();
        out.writeUnsignedInt(0L, decryptString(""), decryptString(""));
        out.writeUnsignedInt(0L, decryptString(""), decryptString(""));
        out.writeUuid(uuid, decryptString(""));
        out.writeUnsignedInt(0L, decryptString(""), decryptString(""));
        out.end();
        // Indexes args by parameter index, so args needs a slot for every in parameter up to the
        // last one.
        for (int i = 0; i < desc.params.length; i++) {
            if (desc.params[i].isIn()) {
                writeParam(desc.name, desc.params[i], args[i], out);
            }
        }
        return out;
    }

    /**
     * Chooses a layout for one parameter and writes both passes for it. The layouts are: an array
     * without fixed dimensions, delegated to Variant; a fixed one-dimensional array; an array
     * sized by another argument; or a single value. An out parameter is first unwrapped from its
     * holder.
     */
    private void writeParam(String memberName, Param param, Object o, NdrWriter out) throws IOException {
        Log.log(3, decryptString("") + param.name);
        firstPass = true;
        int vt = param.vt & ~0x4000;
        if (param.isOut()) {
            Log.log(3, decryptString("") + param.name);
            o = Array.get(o, 0);
        }
        if (param.isArray() && param.fixedArrayDimensions == null) {
            // Bit 0x2000 is added to the type code given to Variant, and marshalArray writes both
            // passes itself, so the method returns right away.
            new Variant(param.name, vt | 0x2000, o).marshalArray(out, param.name);
            return;
        }
        if (param.isArray()) {
            out.writePadding(alignmentOf(param));
            // Only the first dimension of a fixed array is walked, once per pass.
            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                writeValue(param, Array.get(o, i),
                        memberName + decryptString("") + param.name + "" + i + "", out);
            }
            firstPass = false;
            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                writeValue(param, Array.get(o, i),
                        memberName + decryptString("") + param.name + "" + i + "", out);
            }
            return;
        }
        if (param.arraySizeParamIndex != -1) {
            int count;
            // The count comes from the argument at arraySizeParamIndex, read out of its holder if
            // that parameter is out. Example: arraySizeParamIndex 2 with args[2] = new int[]{3}
            // gives count 3.
            if (this.desc.params[param.arraySizeParamIndex].isOut()) {
                count = ((Number) Array.get(args[param.arraySizeParamIndex], 0)).intValue();
            } else {
                count = ((Number) args[param.arraySizeParamIndex]).intValue();
            }
            // conformant varying array header: max count, offset, actual count
            out.writeUnsignedInt(count, decryptString(""), decryptString(""));
            out.writeUnsignedInt(0L, decryptString(""), decryptString(""));
            out.writeUnsignedInt(count, decryptString(""), decryptString(""));
            // A count of 1 with a plain, non-array value writes that value as the single element.
            if (count == 1 && !o.getClass().isArray()) {
                writeValue(param, o, memberName + decryptString("") + param.name, out);
                firstPass = false;
                writeValue(param, o, memberName + decryptString("") + param.name, out);
                return;
            }
            for (int i = 0; i < count; i++) {
                writeValue(param, Array.get(o, i),
                        memberName + decryptString("") + param.name + "" + i + "", out);
            }
            // The second pass walks the same elements again to emit their deferred referents.
            firstPass = false;
            for (int i = 0; i < count; i++) {
                writeValue(param, Array.get(o, i),
                        memberName + decryptString("") + param.name + "" + i + "", out);
            }
            return;
        }
        // A single value also gets both passes: the fixed part first, then any referent.
        writeValue(param, o, memberName + decryptString("") + param.name, out);
        firstPass = false;
        writeValue(param, o, memberName + decryptString("") + param.name, out);
    }

    /**
     * Mirror of writeParam for reading. It returns the decoded value after both passes and uses
     * the stream set by the public entry points.
     */
    private Object readParam(String memberName, Param param) throws IOException {
        firstPass = true;
        int vt = param.vt & ~0x4000;
        if (param.isArray()) {
            if (param.fixedArrayDimensions == null) {
                // A zero pointer id yields null; otherwise Variant reads the array data that
                // follows.
                int pointerId = stream.readInt(param.name + decryptString(""), decryptString(""));
                Log.log(3, decryptString("") + pointerId + decryptString("") + param.name);
                if (pointerId != 0) {
                    return new Variant(param.name).unmarshalArray(stream, param.vt);
                }
                return null;
            }
            if (param.fixedArrayDimensions.length != 1) {
                throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
            }
            Object array = Array.newInstance(param.field.getType().getComponentType(),
                    param.fixedArrayDimensions[0]);
            stream.align(alignmentOf(param));
            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                // The first pass returns null for pointer-typed elements, and nulls are not
                // stored, so those slots keep their default until the second pass.
                Object element = readValue(param, null, param.name + "" + i + "");
                if (element != null) {
                    Array.set(array, i, element);
                }
            }
            firstPass = false;
            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                // The second pass hands back each first-pass element; scalars come back unchanged,
                // and pointer elements get their referent.
                Object element = readValue(param, Array.get(array, i), param.name + "" + i + "");
                if (element != null) {
                    Array.set(array, i, element);
                }
            }
            return array;
        }
        if (param.arraySizeParamIndex != -1) {
            // The first two header values (max count and offset, as writeParam writes them) are
            // read and dropped; the third is the element count.
            stream.readLong(decryptString(""), decryptString(""));
            stream.readLong(decryptString(""), decryptString(""));
            long count = stream.readLong(decryptString(""), decryptString(""));
            // Rejects counts that cannot index a Java array; for example, a count of 2147483648
            // throws before any element is read.
            if (count < 0 || count > Integer.MAX_VALUE) {
                throw new IOException("array count out of range: " + count);
            }
            firstPass = true;
            // elements are collected as they are read so that the array is sized by the data actually present
            Vector elements = new Vector();
            for (int i = 0; i < count; i++) {
                elements.addElement(readValue(param, null, param.name + "" + i + ""));
            }
            // The result array's element type is param.assocClass.
            Object array = Array.newInstance(param.assocClass, elements.size());
            for (int i = 0; i < elements.size(); i++) {
                Array.set(array, i, elements.elementAt(i));
            }
            firstPass = false;
            // Each element's first-pass value is passed back into readValue, which returns it
            // unchanged or resolves its referent.
            for (int i = 0; i < count; i++) {
                Array.set(array, i, readValue(param, Array.get(array, i), param.name + "" + i + ""));
            }
            return array;
        }
        // The value from the first pass is passed into the second so that structs and pointers can
        // be completed in place.
        Object value = readValue(param, null, param.name);
        firstPass = false;
        return readValue(param, value, param.name);
    }

    /**
     * Writes one value for the current pass. In the first pass it writes the fixed-size form:
     * numbers, booleans, dates, decimals, inline structs, counted strings, and referent ids for
     * pointer kinds. In the second pass it writes only what pointer kinds and structs defer.
     */
    private void writeValue(Param param, Object o, String s, NdrWriter out) throws IOException {
        int vt = param.vt & ~0x4000;
        Uuid assocUuid = param.assocUuid;
        if (firstPass) {
            // A non-Number input is made numeric for the number cases: a Character becomes a Short
            // of its char code, so 'A' goes out as 65, and anything else becomes 0L.
            Number number = o instanceof Number ? (Number) o : null;
            if (number == null) {
                if (o instanceof Character) {
                    char charValue = (Character) o;
                    number = new Short((short) charValue);
                } else {
                    number = new Long(0L);
                }
            }
            switch (vt) {
                case 2:
                case 18:
                    out.writeShort(number.shortValue(), s, decryptString(""));
                    return;
                case 3:
                case 19:
                case 22:
                case 23:
                case 24:
                    out.writeInt(number.intValue(), s, decryptString(""));
                    return;
                case 4:
                    out.writeFloat(number.floatValue(), s, decryptString(""));
                    return;
                case 5:
                    out.writeDouble(number.doubleValue(), s, decryptString(""));
                    return;
                case 6:
                case 20:
                case 21:
                    out.writeAlignedLong(number.longValue(), s, decryptString(""));
                    return;
                case 7:
                    out.writeDate((Date) o, s);
                    return;
                case 8:
                case 12:
                    out.writePadding(4);
                    out.writeRawString(decryptString(""), decryptString(""));
                    return;
                case 9:
                case 13:
                    out.writePadding(4);
                    // A null object gets referent id 0 and nothing in the second pass; otherwise
                    // the writer issues the next id and the object follows in the second pass.
                    out.writeUnsignedInt(o == null ? 0L : out.nextReferentId(), decryptString(""), decryptString(""));
                    return;
                case 10:
                case 25:
                    out.writeUnsignedInt(number.longValue(), s, decryptString(""));
                    return;
                case 11:
                    if (o != null) {
                        // True is written as the short -1 and false as 0; null is also written as
                        // 0.
                        out.writeShort(((Boolean) o).booleanValue() ? -1 : 0, s, decryptString(""));
                        return;
                    }
                    out.writeShort(0, s, decryptString(""));
                    return;
                case 14:
                    out.writeDecimal((BigDecimal) o, s);
                    return;
                case 16:
                case 17:
                    out.writeByte(number.byteValue(), s, decryptString(""));
                    return;
                case 29:
                    // An associated kind of 1 is written inline as a struct; any other kind gets a
                    // referent id here, and its object goes out in the second pass.
                    if (param.assocKind == 1) {
                        writeStruct(o, out);
                        return;
                    }
                    out.writePadding(4);
                    out.writeUnsignedInt(o == null ? 0L : out.nextReferentId(), decryptString(""), decryptString(""));
                    return;
                case 30:
                    {
                        String s1 = (String) o;
                        // A null string is treated as empty.
                        if (s1 == null) {
                            s1 = "";
                        }
                        if (s1.length() == 0 || s1.charAt(s1.length() - 1) != '\0') {
                            s1 = s1 + "";
                        }
                        // The header is the length, a zero offset and the length again, followed
                        // by the characters; readValue drops a trailing NUL character when one is
                        // present.
                        out.writeUnsignedInt(s1.length(), decryptString(""), decryptString(""));
                        out.writeUnsignedInt(0L, decryptString(""), decryptString(""));
                        out.writeUnsignedInt(s1.length(), decryptString(""), decryptString(""));
                        out.writeRawString(s1, s);
                        return;
                    }
                case 31:
                    {
                        String s1 = (String) o;
                        if (s1 == null) {
                            s1 = "";
                        }
                        if (s1.length() == 0 || s1.charAt(s1.length() - 1) != '\0') {
                            s1 = s1 + "";
                        }
                        out.writeUnsignedInt(s1.length(), decryptString(""), decryptString(""));
                        out.writeUnsignedInt(0L, decryptString(""), decryptString(""));
                        out.writeUnsignedInt(s1.length(), decryptString(""), decryptString(""));
                        // Same layout as the case above, but the characters are written in wide
                        // form.
                        out.writeWideString(s1, s);
                        return;
                    }
                case 36:
                    writeStruct(o, out);
                    return;
                default:
                    throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, s, Integer.toString(vt)));
            }
        }
        // Second pass: only kinds with deferred data write anything; every other type code reaches
        // the default branch and writes nothing.
        switch (vt) {
            case 8:
                out.writeBstr((String) o, s);
                return;
            case 9:
                if (o != null) {
                    // IID_IDISPATCH is used when the parameter names no interface; a null object
                    // writes nothing, matching its zero referent id.
                    Uuid iid = assocUuid == null ? ComConstants.IID_IDISPATCH : assocUuid;
                    ObjectProxyRegistry.marshalObject(o, iid, null).write(out, iid, false);
                }
                return;
            case 12:
                {
                    Variant variant;
                    if (o instanceof Variant) {
                        Variant given = (Variant) o;
                        // A Variant already marked VT_ERROR with PARAM_NOT_FOUND is re-created as
                        // that marker, and so is a null; any other value is wrapped as VT_VARIANT.
                        // The data is then aligned to 8 bytes.
                        variant = given.vt == Variant.VT_ERROR && given.returnValue == Variant.PARAM_NOT_FOUND
                                ? new Variant(s, Variant.VT_ERROR, Variant.PARAM_NOT_FOUND) : new Variant(s, Variant.VT_VARIANT, o);
                    } else {
                        variant = o == null ? new Variant(s, Variant.VT_ERROR, Variant.PARAM_NOT_FOUND) : new Variant(s, Variant.VT_VARIANT, o);
                    }
                    out.writePadding(8);
                    variant.marshal(out);
                    return;
                }
            case 13:
                if (o != null) {
                    // Same as the case above, but IID_IUNKNOWN is the default interface id.
                    Uuid iid = assocUuid == null ? ComConstants.IID_IUNKNOWN : assocUuid;
                    ObjectProxyRegistry.marshalObject(o, iid, null).write(out, iid, false);
                }
                return;
            case 29:
                if (param.assocKind == 1) {
                    writeStruct(o, out);
                    return;
                }
                if (o != null) {
                    ObjectProxyRegistry.marshalObject(o, assocUuid, null).write(out, assocUuid, false);
                }
                return;
            case 36:
                writeStruct(o, out);
                return;
            default:
                return;
        }
    }

    /**
     * Writes one struct's fields for the current pass, using the field list from StructDesc and
     * reading each value by reflection. Only the first pass aligns to the struct's alignment, and
     * a field that cannot be read is logged and then rethrown as a RuntimeException.
     */
    void writeStruct(Object o, NdrWriter out) throws IOException {
        StructDesc structDesc = StructDesc.forClass(o.getClass());
        Param[] fields = structDesc.fields;
        if (fields == null) {
            throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL, structDesc));
        }
        if (firstPass) {
            out.writePadding(structDesc.alignment());
        }
        out.begin(decryptString("") + structDesc.targetClass);
        for (int i = 0; i < fields.length; i++) {
            Log.log(3, decryptString("") + fields[i]);
            Object value;
            try {
                value = fields[i].field.get(o);
            } catch (IllegalAccessException e) {
                Log.logError(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
            }
            int fieldVt = fields[i].vt & ~0x4000;
            if (fields[i].isArray()) {
                if (fields[i].fixedArrayDimensions == null) {
                    if (firstPass) {
                        out.writePadding(4);
                        out.writeRawString(decryptString(""), decryptString(""));
                    } else {
                        // In the second pass, the array data of a variable-size field is encoded
                        // into a separate child writer. Its bytes are then appended after 4-byte
                        // padding.
                        Variant variant = new Variant(fields[i].name, fieldVt | 0x2000, value);
                        NdrWriter child = out.createStream(true);
                        variant.marshalArrayData(child, fields[i].name);
                        out.writePadding(4);
                        byte[] bs = child.getBytes();
                        out.writeBytes(bs, 0, bs.length, decryptString(""));
                    }
                } else if (firstPass) {
                    // A fixed array field is aligned to its element alignment in the first pass
                    // only; both passes walk its first dimension.
                    out.writePadding(alignmentOf(fields[i]));
                    for (int j = 0; j < fields[i].fixedArrayDimensions[0]; j++) {
                        writeValue(fields[i], Array.get(value, j), fields[i].name, out);
                    }
                } else {
                    for (int j = 0; j < fields[i].fixedArrayDimensions[0]; j++) {
                        writeValue(fields[i], Array.get(value, j), fields[i].name + "" + j + "", out);
                    }
                }
            } else {
                writeValue(fields[i], value, fields[i].name, out);
            }
        }
        out.end();
    }

    /**
     * Reads every out parameter and stores it in element 0 of the caller's holder; a null slot
     * gets a fresh Object[1] holder. If the holder rejects the value's type, there are two
     * fallbacks. A holder whose class is variantClass gets a VariantEnumeration. An array value
     * going into a holder of arrays is converted by Variant.coerceArray; anything else throws.
     */
    void readResults(NdrReader in) throws IOException {
        this.stream = in;
        for (int i = 0; i < desc.params.length; i++) {
            if (!desc.params[i].isOut()) {
                continue;
            }
            Object val = readParam(desc.name, desc.params[i]);
            Log.log(3,
                    decryptString("") + i + decryptString("") + desc.params[i].name + decryptString("") + val);
            try {
                if (args[i] == null) {
                    Object[] holder = {null};
                    args[i] = holder;
                }
                Array.set(args[i], 0, val);
            } catch (IllegalArgumentException e) {
                // variantClass is loaded once by name and cached in the static field.
                if (args[i].getClass()
                        == (variantClass == null ? (variantClass = loadClass(decryptString(""))) : variantClass)) {
                    Array.set(args[i], 0, new VariantEnumeration(val));
                    continue;
                }
                Class componentType = args[i].getClass().getComponentType();
                // Example: a short[][] holder receiving an Object[] value has the component
                // short[], which is an array, so the value goes to coerceArray with short as the
                // target element type.
                if (!componentType.isArray() || !val.getClass().isArray()) {
                    Object[] details = {val, args[i], desc.params[i]};
                    throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_VALUE, details));
                }
                try {
                    Array.set(args[i], 0, Variant.coerceArray(val, componentType.getComponentType()));
                } catch (Throwable e1) {
                    Object[] details = {val, args[i], desc.params[i]};
                    throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_VALUE, details));
                }
            }
        }
        // Leftover referent ids are included in the exception message.
        if (!pendingIds.isEmpty()) {
            throw new RuntimeException(Messages.translate(Messages.UNCLAIMED_POINTER_IDS, pendingIds));
        }
    }

    /**
     * Leaves desc and stream null, so stream must be set before any read.
     */
    Marshaller() {}

    /**
     * Reads one struct for the current pass. The first pass creates the target through its
     * accessible no-arg constructor and fills the fixed fields. The second pass needs that same
     * target and adds the deferred data. A field is assigned only when its read value is non-null,
     * so pointer fields keep their defaults until the second pass.
     */
    Object readStruct(Class structClass, Object target) throws IOException {
        StructDesc structDesc = StructDesc.forClass(structClass);
        Param[] fields = structDesc.fields;
        if (fields == null) {
            throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL, structClass));
        }
        if (firstPass) {
            stream.align(structDesc.alignment());
        }
        stream.begin(decryptString("") + structDesc.targetClass + decryptString("") + firstPass);
        if (target == null) {
            if (!firstPass) {
                // The deferred data belongs to the object built in the first pass, so a null
                // target here is an error.
                throw new RuntimeException(Messages.STRUCTURE_NULL_ON_SECOND_PASS);
            }
            try {
                target = structClass.newInstance();
            } catch (InstantiationException e) {
                Log.logError(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
                throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
            } catch (IllegalAccessException e) {
                Log.logError(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
                throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
            }
        }
        for (int i = 0; i < fields.length; i++) {
            Log.log(3, decryptString("") + fields[i]);
            Object value = null;
            if (fields[i].isArray()) {
                if (fields[i].fixedArrayDimensions != null) {
                    if (fields[i].fixedArrayDimensions.length != 1) {
                        throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
                    }
                    if (firstPass) {
                        Log.log(3, decryptString("") + fields[i].field);
                        // A fixed array field gets a new array in the first pass; the second pass
                        // reuses the array stored in the field.
                        value = Array.newInstance(fields[i].field.getType().getComponentType(),
                                fields[i].fixedArrayDimensions[0]);
                    } else {
                        Log.log(3, decryptString("") + fields[i].field);
                        try {
                            value = fields[i].field.get(target);
                            if (value == null) {
                                Log.logError(Messages.translate(Messages.INTERNAL_ERROR_ON, target));
                            }
                        } catch (IllegalAccessException e) {
                            Log.logError(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                            throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e,
                                    fields[i].field));
                        }
                    }
                    if (firstPass) {
                        stream.align(alignmentOf(fields[i]));
                    }
                    // Elements are stored only when non-null, which keeps first-pass values for
                    // elements that have no referent.
                    for (int j = 0; j < fields[i].fixedArrayDimensions[0]; j++) {
                        Object current = null;
                        if (!firstPass) {
                            current = Array.get(value, j);
                        }
                        Object element = readValue(fields[i], current, fields[i].name + "" + j + "");
                        if (element != null) {
                            Array.set(value, j, element);
                        }
                    }
                } else if (firstPass) {
                    // For a variable array field, the first pass queues its pointer id, and the
                    // second pass takes the oldest queued id. The FIFO order therefore has to
                    // match the field order in both passes.
                    int pointerId = stream.readInt(fields[i].name + decryptString(""), decryptString(""));
                    Log.log(3, decryptString("") + pointerId + decryptString("") + fields[i].name);
                    pendingIds.addElement(new Integer(pointerId));
                } else {
                    int pointerId = (Integer) pendingIds.firstElement();
                    pendingIds.removeElementAt(0);
                    Log.log(3, decryptString("") + pointerId + decryptString("") + fields[i].name);
                    if (pointerId != 0) {
                        value = new Variant(fields[i].name).unmarshalArray(stream, fields[i].vt);
                    }
                }
            } else {
                // In the second pass a scalar field starts from its current value, so readValue
                // can return it unchanged or fill in its referent.
                if (!firstPass) {
                    try {
                        value = fields[i].field.get(target);
                    } catch (IllegalAccessException e) {
                        Log.logError(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                        throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                    }
                }
                value = readFieldValue(fields[i], value);
            }
            if (value != null) {
                try {
                    Log.log(3, decryptString("") + fields[i].name + decryptString("") + value);
                    fields[i].field.set(target, value);
                } catch (IllegalAccessException e) {
                    Log.logError(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, e, fields[i].field));
                    throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, e, fields[i].field));
                }
            }
        }
        stream.end();
        return target;
    }

    /**
     * Reads a field value with the field's own name as the label.
     */
    private Object readFieldValue(Param param, Object o) throws IOException {
        return readValue(param, o, param.name);
    }

    /**
     * Reads one value for the current pass. The first pass returns boxed scalars, strings and
     * first-pass structs. For pointer kinds it queues the referent id and returns null. The second
     * pass returns o for scalars. For pointer kinds it claims the oldest queued id and returns
     * null for id 0; otherwise it reads the referent. Example: a string-reference parameter with
     * id 5 returns null first, then readBstr reads the string.
     */
    private Object readValue(Param param, Object o, String s) throws IOException {
        int vt = param.vt & ~0x4000;
        if (firstPass) {
            switch (vt) {
                case 2:
                case 18:
                    return new Short(stream.readShort(decryptString(""), s));
                case 3:
                case 19:
                case 22:
                case 23:
                    return new Integer(stream.readInt(decryptString(""), s));
                case 4:
                    return new Float(stream.readFloatLogged(decryptString(""), s));
                case 5:
                    return new Double(stream.readDoubleLogged(decryptString(""), s));
                case 6:
                case 20:
                case 21:
                    return new Long(stream.readHyper(decryptString(""), s));
                case 7:
                    return stream.readDate(s);
                case 8:
                case 9:
                case 12:
                case 13:
                    break;
                case 10:
                case 25:
                    return new Long(stream.readLong(s, decryptString("")));
                case 11:
                    return new Boolean(stream.readShort(s, decryptString("")) != 0);
                case 14:
                    return stream.readDecimal(s);
                case 16:
                case 17:
                    return new Byte((byte) stream.readByte(decryptString(""), s));
                case 29:
                    {
                        // Associated kinds 3, 4 and 5 are read as pointer ids; kind 1 is read as
                        // an inline struct; any other kind throws.
                        if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5) {
                            if (param.assocKind == 1) {
                                return readStruct(param.assocClass, o);
                            }
                            throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED,
                                    Integer.toString(param.assocKind), param));
                        }
                        int pointerId = stream.readInt(s + decryptString(""), decryptString(""));
                        Log.log(3, decryptString("") + pointerId + decryptString("") + s);
                        pendingIds.addElement(new Integer(pointerId));
                        return null;
                    }
                case 30:
                    {
                        // The length comes first, the next two header values are dropped, and one
                        // trailing NUL is removed; a length of 4 holding "abc" and a NUL yields
                        // "abc".
                        int length = (int) stream.readLong(decryptString(""), decryptString(""));
                        stream.readLong(decryptString(""), decryptString(""));
                        stream.readLong(decryptString(""), decryptString(""));
                        String s1 = stream.readFixedString(length, s);
                        if (length != 0 && s1.charAt(length - 1) == '\0') {
                            s1 = s1.substring(0, length - 1);
                        }
                        return s1;
                    }
                case 31:
                    {
                        int length = (int) stream.readLong(decryptString(""), decryptString(""));
                        stream.readLong(decryptString(""), decryptString(""));
                        stream.readLong(decryptString(""), decryptString(""));
                        String s1 = stream.readWideFixedString(s, length);
                        if (length != 0 && s1.charAt(length - 1) == '\0') {
                            s1 = s1.substring(0, length - 1);
                        }
                        return s1;
                    }
                case 36:
                    return readStruct(param.assocClass, o);
                default:
                    throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, s, Integer.toString(vt)));
            }
            // pointer types: remember the referent id, the referent follows in the second pass
            int pointerId = stream.readInt(s + decryptString(""), decryptString(""));
            Log.log(3, decryptString("") + pointerId + decryptString("") + s);
            pendingIds.addElement(new Integer(pointerId));
            return null;
        }
        // Second pass: scalar and string kinds already hold their value from the first pass, so it
        // is returned as is.
        switch (vt) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 30:
            case 31:
                return o;
            case 36:
                return readStruct(param.assocClass, o);
            case 29:
                // a structure by value has no pointer id: its deferred part follows like that of case 36
                if (param.assocKind == 1) {
                    return readStruct(param.assocClass, o);
                }
            // Case 29 with a pointer kind falls through to here. Each value here claims the oldest
            // queued id, so reads must run in the same order as the first pass queued them.
            default:
                {
                    int pointerId = (Integer) pendingIds.firstElement();
                    pendingIds.removeElementAt(0);
                    if (pointerId == 0) {
                        return null;
                    }
                    switch (vt) {
                        case 8:
                            return stream.readBstr(s);
                        case 9:
                        case 13:
                            {
                                // An object reference that resolves to a local object returns that
                                // object; otherwise a proxy is created for the reference's
                                // interface id.
                                StdObjRef ref = new StdObjRef(false, stream);
                                Object local = ObjectProxyRegistry.resolveObjRef(ref);
                                return local == null ? InterfaceDesc.createProxy(ref, ref.iid) : local;
                            }
                        case 12:
                            {
                                Variant variant = new Variant(s);
                                // Aligned to 8 bytes before the variant is read, matching
                                // writeValue.
                                stream.align(8);
                                variant.unmarshal(stream);
                                return variant.getVARIANT();
                            }
                        case 29:
                            {
                                if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5) {
                                    if (param.assocKind == 1) {
                                        return readStruct(param.assocClass, o);
                                    }
                                    throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED,
                                            Integer.toString(param.assocKind), param));
                                }
                                StdObjRef ref = new StdObjRef(false, stream);
                                Object local = ObjectProxyRegistry.resolveObjRef(ref);
                                if (local != null) {
                                    return local;
                                }
                                // When the parameter names a Java class, param.wrap builds the
                                // result from the reference; otherwise a proxy is created for the
                                // parameter's interface id.
                                if (param.assocClass != null) {
                                    return param.wrap(ref);
                                }
                                return InterfaceDesc.createProxy(ref, param.assocUuid);
                            }
                        default:
                            throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, s, Integer.toString(vt)));
                    }
                }
        }
    }

    /**
     * Gives the alignment in bytes of a parameter's first-pass data, with bit 0x4000 ignored. An
     * unknown type code is logged and gives 0. Struct kinds fall to the end of the method: arrays
     * give 4, and anything else gives the alignment of the associated class.
     */
    static int alignmentOf(Param param) {
        switch (param.vt & ~0x4000) {
            case 2:
            case 11:
            case 18:
                return 2;
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 13:
            case 19:
            case 22:
            case 23:
            case 25:
                return 4;
            case 5:
            case 6:
            case 7:
            case 12:
            case 20:
            case 21:
                return 8;
            case 16:
            case 17:
                return 1;
            case 29:
                // Pointer-kind associations align as 4-byte ids; other kinds fall through to the
                // struct rule below.
                if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5) {
                    break;
                }
                return 4;
            case 36:
                break;
            default:
                Log.logError(Messages.translate(Messages.UNKNOWN_ALIGNMENT_FOR, param));
                return 0;
        }
        if (param.isArray()) {
            return 4;
        }
        return StructDesc.alignmentOf(param.assocClass);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so callers
     * need no catch.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * XORs each character with one of five values, chosen by the character's index modulo 5.
     * Applying it twice returns the input, because XOR with the same value cancels.
     */
    private static String decryptString(String s) {
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            char c = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 76;
                    break;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs);
    }

    // set while the fixed-size part is processed; deferred referents follow with it cleared
    boolean firstPass;
    /**
     * Set by readOutParams, readResults or the reader constructor; every read method uses it.
     */
    NdrReader stream;
    // referent ids read in the first pass, claimed in order in the second
    Vector pendingIds = new Vector();
    /**
     * Lazily loaded class that readResults compares holder classes against.
     */
    static Class variantClass;
}
