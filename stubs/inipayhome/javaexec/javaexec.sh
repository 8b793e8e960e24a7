#!/bin/bash
# Stand-in for INIpay41's javaexec programs (<inipayhome>/javaexec/<name>.javaexec), which can't be
# had here; each <name>.javaexec is a link to this script. It reads the one argument (key=value
# pairs joined by 0x0B, or by ^ for INIescrow) and prints one line of key=value pairs joined by &:
# - payments (securepay, formpay, repay, ocbquery, auth, auth_bill, formauth, reqrealbill,
#   receipt): a new tid, the price (receipt: price1), paymethod and oid given, an approval number
#   and date and time;
# - cancel, confirm, capture: the tid given, with the cancel date and time;
# - INIescrow: the EscrowType given; INIchkfake: encfield (the pairs given, Base64) and rn.
# Missing required input (mid, the tid to cancel, EscrowType) gets resultCode=01.
name=$(basename "$0" .javaexec)
args=$(printf '%s' "$1" | tr '\013^' '\n\n')
get() { printf '%s\n' "$args" | sed -n "s/^$1=//p" | head -n 1; }
approval() { printf '%s' "$1" | cksum | awk '{ printf "%08d", $1 % 100000000 }'; }

mid=$(get mid)
if [ -z "$mid" ]; then
  echo "resultCode=01&resultMsg=missing mid"; exit 0
fi
now=$(date +%Y%m%d%H%M%S)
case "$name" in
  INIchkfake)
    echo "resultCode=00&encfield=$(printf '%s' "$args" | base64 -w0)&rn=$(approval "$args$now")" ;;
  INIcancel|INIconfirm|INIcapture)
    tid=$(get tid)
    if [ -z "$tid" ]; then echo "resultCode=01&resultMsg=missing tid"; exit 0; fi
    echo "resultCode=00&resultMsg=${name#INI} done&tid=$tid&PGcanceldate=${now:0:8}&PGcanceltime=${now:8}" ;;
  INIescrow)
    type=$(get EscrowType)
    if [ -z "$type" ]; then echo "resultCode=01&resultMsg=missing EscrowType"; exit 0; fi
    echo "resultCode=00&resultMsg=escrow $type done&EscrowType=$type&pgAuthDate=${now:0:8}&pgAuthTime=${now:8}" ;;
  *)
    tid="INIpay$(printf '%-4.4s' "${name#INI}" | tr 'a-z ' 'A-Z_')$mid$now$(printf '%06d' $(( $$ % 1000000 )))"
    amount=price; [ "$name" = INIreceipt ] && amount=price1
    echo "resultCode=00&resultMsg=approved&tid=$tid&Price=$(get $amount)&payMethod=$(get paymethod)&moid=$(get oid)&CardAuthCode=$(approval "$tid")&pgAuthDate=${now:0:8}&pgAuthTime=${now:8}" ;;
esac
